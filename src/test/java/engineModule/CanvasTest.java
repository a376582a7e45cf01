/*
 * Feeds raw key codes and a paint to the paused canvas and checks what a logging scene receives.
 * It then holds a repeating key with the game loop running, releases it on the event thread, and
 * checks that presses stop after the release.
 */
package engineModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class CanvasTest {

	static class Probe extends Scene {
		StringBuffer log = new StringBuffer();
		public void onUpdate() { log.append('u'); }
		public void onPaint(Graphics g) { log.append('p'); }
		public void onKeyPressed(int code) { log.append("+" + code); }
		public void onKeyReleased(int code) { log.append("-" + code); }
	}

	@Test
	public void rawKeysReachTheSceneAsBitCodesAndTheLoopTicksIt() throws Exception {
		Emulator.start();
		final Display2 canvas = MainMIDlet.display;
		Emulator.pause();
		final Probe probe = new Probe();
		Display2.setScene(new SceneStack(probe) { public void init() {} });
		// Expected log: -1 arrives as 65536, -7 as 8192 and '5' as 16, presses marked +, the
		// release marked -. Paint adds p, and run() on the paused canvas adds no u.
		canvas.keyPressed(-1);
		canvas.keyReleased(-1);
		canvas.keyPressed(-7);
		canvas.keyPressed('5');
		canvas.paint(Emulator.g);
		canvas.run();
		assertEquals("+65536-65536+8192+16p", probe.log.toString());
		// A key GameScene asks to repeat is delivered each frame until it is released.
		probe.log.setLength(0);
		Display2.holdKey(262144);
		canvas.showNotify();
		// Searching from index 1 waits for a second "+262144u", so the held key was delivered on
		// at least two frames.
		Emulator.await(new Emulator.Condition() { public boolean holds() { return probe.log.toString().indexOf("+262144u", 1) > 0; } });
		// Released on the event thread, as the phone delivers keys, then one more frame.
		Emulator.onEventThread(Emulator.events, new Runnable() { public void run() { canvas.keyReleased(-3); } });
		// Taken after the release has run, so the assert can check that no press is logged after
		// it.
		final int released = probe.log.toString().indexOf("-262144");
		Emulator.await(new Emulator.Condition() { public boolean holds() { return probe.log.toString().indexOf("u", released) > 0; } });
		Emulator.pause();
		String log = probe.log.toString();
		assertTrue(log, log.startsWith("+262144u") && log.indexOf("+262144u", 1) > 0 && released > 0
				&& log.indexOf("+", released) < 0);
	}
}
