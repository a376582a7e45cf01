/*
 * Drives the title scene through the emulator with key codes, pointer taps and frame steps, and
 * checks which screen is on top after each step. Each test begins with menu, which calls
 * Emulator.start and registers a new MIDlet before building the scene. Options.musicOn and
 * GameReset.mapId are static, so each assertion on them follows a call that sets them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static engineModule.Emulator.get;
import static engineModule.Emulator.top;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import engineModule.Display2;
import engineModule.Emulator;
import engineModule.MainMIDlet;

public class TitleTest {

	/**
	 * Kept static so exitBacksOutOrEndsTheMidlet can read the destroyed flag of the same instance
	 * menu registered.
	 */
	private static MIDlet app;

	/**
	 * Starts a MIDlet (images load through it; exit ends it), answers the sound prompt, leaves the
	 * title prompt and waits out the menu's fade-in.
	 */
	private static TitleScene menu(int answer) throws Exception {
		Emulator.start();
		app = new MIDlet() {
			protected void startApp() {}
			protected void pauseApp() {}
			protected void destroyApp(boolean b) {}
		};
		// Set before TitleScene is constructed or framed.
		Emulator.set(MainMIDlet.class, "midlet", app);
		TitleScene t = new TitleScene();
		Emulator.frame(t);
		Emulator.press(t, answer);
		Emulator.press(t, 32768);
		Emulator.frames(t, 60);
		return t;
	}

	/** Moves the cursor to the top (clamped), then down to the entry, and runs it. */
	private static Object open(TitleScene t, int entry) throws Exception {
		// Six presses move the cursor to the top from any of the six entries, 0 to 5.
		for (int i = 0; i < 6; i++) {
			Emulator.press(t, 65536);
		}
		for (int i = 0; i < entry; i++) {
			Emulator.press(t, 131072);
		}
		Emulator.press(t, 32768);
		return top();
	}

	@Test
	public void theSoundAnswerSwitchesTheMusicAndLeadsToTheMenu() throws Exception {
		menu(4096);
		assertTrue(Options.musicOn);
		assertTrue(top() instanceof MenuScreen);
		menu(8192);
		assertFalse(Options.musicOn);
		assertTrue(top() instanceof MenuScreen);
	}

	@Test
	public void theCursorClampsAndEachEntryOpensItsScreen() throws Exception {
		TitleScene t = menu(4096);
		// Eight presses go past the last of the six entries, so the cursor stops on entry 5, which
		// opens ExitScreen.
		for (int i = 0; i < 8; i++) {
			Emulator.press(t, 131072);
		}
		Emulator.press(t, 32768);
		assertTrue(top() instanceof ExitScreen);
		Emulator.press(t, 8192);
		assertTrue(open(t, 2) instanceof HelpScreen);
		Emulator.press(t, 8192);
		Emulator.frames(t, 20);
		assertTrue(open(t, 3) instanceof SettingsScreen);
		Emulator.press(t, 8192);
		assertTrue(open(t, 4) instanceof AboutScreen);
		Emulator.press(t, 8192);
		Emulator.frames(t, 20);
		assertTrue(top() instanceof MenuScreen);
		assertTrue(open(t, 1) instanceof LevelScene);
		// Set to 7 so the later check shows that starting entry 0 writes 30, rather than 30 being
		// left over.
		GameReset.mapId = 7;
		assertTrue(open(menu(4096), 0) instanceof GameScene);
		assertEquals(30, GameReset.mapId);
	}

	@Test
	public void settingsTurnsTheMusicOnAndOff() throws Exception {
		TitleScene t = menu(8192);
		open(t, 3);
		// Music starts off after menu(8192); 32768 turns it on and 524288 turns it off again.
		Emulator.press(t, 32768);
		assertTrue(Options.musicOn);
		Emulator.press(t, 524288);
		assertFalse(Options.musicOn);
		Emulator.press(t, 8192);
		assertTrue(top() instanceof MenuScreen);
	}

	@Test
	public void exitBacksOutOrEndsTheMidlet() throws Exception {
		TitleScene t = menu(4096);
		// A tap low in the last of the rows, 19 px apart, opens its entry.
		t.pointerPressed(30, Display2.height - 22);
		assertTrue(top() instanceof ExitScreen);
		Emulator.press(t, 8192);
		open(t, 5);
		Emulator.press(t, 8192);
		assertTrue(top() instanceof MenuScreen);
		open(t, 5);
		Emulator.press(t, 4096);
		// Emulator.get reads the destroyed field of app, showing that 4096 in the exit screen
		// ended the MIDlet.
		assertTrue(((Boolean) get(MIDlet.class, app, "destroyed")).booleanValue());
	}
}
