package engineModule;

import javax.microedition.lcdui.Graphics;

/**
 * Both the splash screen and the scene stack implement this, so either can drive the display.
 */
public interface Screenable {
	void init();

	void paint(Graphics g);

	void keyPressed(int keyCode);

	void keyReleased(int keyCode);

	void pointerPressed(int x, int y);

	void update();
}
