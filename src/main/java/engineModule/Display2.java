package engineModule;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * 画面显示: the full-screen canvas that drives the current Screenable. The GameLoop posts it to
 * the event queue each frame; it updates and repaints the screen and hands keys on as the game's
 * bit codes.
 */
public final class Display2 extends Canvas implements Runnable {

	/** Screen metrics; the splash key file may set width, height and the offsets first. */
	public static int width, height, offsetX, offsetY;
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static int fontHeight = font.getHeight();
	public static int charWidth = font.charWidth('\u56fd');
	/** Gap between an icon and its label, and the left edge of text areas. */
	public static int gap = 2, textLeft = 20;
	/** Milliseconds per frame. */
	public static int frameInterval = 50;

	private static Screenable screen;
	private static MIDlet midlet;
	/** The direction key GameScene asked to repeat while it is held, or 0. */
	private static int heldKey;
	private boolean paused;

	public Display2(MIDlet app, Screenable first) {
		midlet = app;
		setFullScreenMode(true);
		if (width == 0) {
			width = getWidth();
			height = getHeight();
		}
		setScene(first);
		Display display = Display.getDisplay(app);
		display.setCurrent(this);
		new GameLoop(display, this).start();
	}

	public static void setScene(Screenable next) {
		screen = next;
		next.init();
	}

	/** Shows d; the screen already shown is left as it is (setting it again pauses the canvas). */
	public static void setCurrent(Displayable d) {
		Display display = Display.getDisplay(midlet);
		if (display.getCurrent() != d) {
			display.setCurrent(d);
		}
	}

	/** Keeps delivering this key to the screen each frame until it is released. */
	public static void holdKey(int keyCode) {
		heldKey = keyCode;
	}

	/** Maps a raw key to the game's code: directions, fire and soft keys, digits 1-9 as bits. */
	static int toCode(int raw) {
		switch (raw) {
		case -1: return 65536;
		case -2: return 131072;
		case -3: return 262144;
		case -4: return 524288;
		case -5: return 32768;
		case -6: return 4096;
		case -7: return 8192;
		default:
			return raw >= '1' && raw <= '9' ? 1 << (raw - '1') : 0;
		}
	}

	public void run() {
		if (paused) {
			return;
		}
		if (heldKey != 0) {
			screen.keyPressed(heldKey);
		}
		screen.update();
		repaint();
	}

	protected void paint(Graphics g) {
		g.setFont(font);
		g.translate(offsetX, offsetY);
		screen.paint(g);
		g.translate(-offsetX, -offsetY);
	}

	protected void keyPressed(int raw) {
		int code = toCode(raw);
		if (code != 0) {
			screen.keyPressed(code);
		}
	}

	protected void keyReleased(int raw) {
		int code = toCode(raw);
		if (code != 0) {
			if (code == heldKey) {
				heldKey = 0;
			}
			screen.keyReleased(code);
		}
	}

	protected void pointerPressed(int x, int y) {
		screen.pointerPressed(x - offsetX, y - offsetY);
	}

	protected void hideNotify() {
		paused = true;
		heldKey = 0;
	}

	protected void showNotify() {
		paused = false;
	}
}
