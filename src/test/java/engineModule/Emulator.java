package engineModule;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Test support: MicroEmulator's default device off-screen, and a frame to paint scenes into. */
public final class Emulator {

	private static Common common;
	/** The display the canvas was first shown on: its event thread runs the loop's frames. */
	static javax.microedition.lcdui.Display events;
	public static Graphics g;
	public static MainMIDlet midlet;
	private static final Screenable IDLE = new Screenable() {
		public void init() {}
		public void paint(Graphics g) {}
		public void keyPressed(int keyCode) {}
		public void keyReleased(int keyCode) {}
		public void pointerPressed(int x, int y) {}
		public void update() {}
	};

	/**
	 * Sets the device up once (Images, Fonts, memory RecordStores, a paused canvas), gives each
	 * test a fresh MainMIDlet (never started, so no licence check) and clears the stores.
	 */
	public static synchronized void start() {
		if (common == null) {
			EmulatorContext context = new EmulatorContext() {
				private DisplayComponent component = new NoUiDisplayComponent();
				private InputMethod input = new J2SEInputMethod();
				private DeviceDisplay display = new J2SEDeviceDisplay(this);
				private FontManager fonts = new J2SEFontManager();

				public DisplayComponent getDisplayComponent() { return component; }
				public InputMethod getDeviceInputMethod() { return input; }
				public DeviceDisplay getDeviceDisplay() { return display; }
				public FontManager getDeviceFontManager() { return fonts; }
				public InputStream getResourceAsStream(String name) { return Emulator.class.getResourceAsStream(name); }
				public boolean platformRequest(String url) { return false; }
			};
			common = new Common(context);
			List args = new ArrayList();
			args.add("--rms");
			args.add("memory");
			common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
			MIDletBridge.setMicroEmulator(common);
			Display2.width = 240;
			Display2.height = 320;
		}
		MIDletContext context = new MIDletContext();
		MIDletBridge.setThreadMIDletContext(context);
		midlet = new MainMIDlet();
		MIDletBridge.registerMIDletContext(context);
		MIDletBridge.setCurrentMIDlet(midlet);
		set(MainMIDlet.class, "midlet", midlet);
		if (g == null) {
			MainMIDlet.display = new Display2(midlet, IDLE);
			events = javax.microedition.lcdui.Display.getDisplay(midlet);
			pause();
			g = Image.createImage(Display2.width, Display2.height).getGraphics();
		}
		set(Display2.class, "midlet", midlet);
		// The canvas's own loop ticks nothing a test drives.
		Display2.setScene(IDLE);
		String[] stores = javax.microedition.rms.RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			try {
				javax.microedition.rms.RecordStore.deleteRecordStore(stores[i]);
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			}
		}
	}

	/** A scene stack for tests: holds the first scene, nothing to set up. */
	public static class Stack extends SceneStack {
		public Stack(Scene first) {
			super(first);
		}

		public void init() {
		}
	}

	/** Reads a (private) field of o, or a static one when o is null. */
	public static Object get(Class c, Object o, String field) {
		try {
			java.lang.reflect.Field f = c.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	/** Sets a (private) static field. */
	public static void set(Class c, String field, Object value) {
		set(c, null, field, value);
	}

	/** Sets a (private) field of o, or a static one when o is null. */
	public static void set(Class c, Object o, String field, Object value) {
		try {
			java.lang.reflect.Field f = c.getDeclaredField(field);
			f.setAccessible(true);
			f.set(o, value);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	/** The scene on top of the SceneStack. */
	public static Scene top() {
		return SceneStack.top();
	}

	/** Waits, up to 20 s, until a scene started on its own loading thread has shown. */
	public static void settle(Scene scene) throws InterruptedException {
		for (int i = 0; i < 2000 && scene.parent != null; i++) {
			Thread.sleep(10);
		}
	}

	/** Polls a condition every 10 ms, up to 20 s. */
	public static interface Condition {
		boolean holds() throws Exception;
	}

	public static void await(Condition c) throws Exception {
		for (int i = 0; i < 2000 && !c.holds(); i++) {
			Thread.sleep(10);
		}
	}

	/** Runs r on d's event thread, after all queued there before it, and waits until it ran. */
	public static void onEventThread(javax.microedition.lcdui.Display d, final Runnable r) {
		final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		d.callSerially(new Runnable() {
			public void run() {
				r.run();
				done.countDown();
			}
		});
		try {
			done.await(20, java.util.concurrent.TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException(e.toString());
		}
	}

	/** Pauses the canvas once the frame in progress and a pending showNotify have run. */
	public static void pause() {
		onEventThread(events, new Runnable() {
			public void run() {
				MainMIDlet.display.hideNotify();
			}
		});
	}

	/** One frame of the game loop on a screen: update, then paint. */
	public static void frame(Screenable s) {
		s.update();
		s.paint(g);
	}

	/** Runs n frames. */
	public static void frames(Screenable s, int n) {
		for (int i = 0; i < n; i++) {
			frame(s);
		}
	}

	/** Presses and releases a key (game code), then runs one frame. */
	public static void press(Screenable s, int code) {
		s.keyPressed(code);
		s.keyReleased(code);
		frame(s);
	}
}
