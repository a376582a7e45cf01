/*
 * The loading scene shown in place of a map or battle scene while that scene's onShow runs on
 * its own thread: a black screen with the five loading frames turning in the middle. It never
 * gets onShow, so it loads its frames in the constructor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.Display2;
import engineModule.Scene;

public final class GameMap extends Scene {
	private Image[] frames = ResourceLoader.loadFrames("/res/load/", 5);
	private int tick;

	public void onUpdate() {
		this.tick++;
	}

	public void onPaint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Display2.width, Display2.height);
		g.drawImage(this.frames[this.tick % this.frames.length], Display2.width >> 1, Display2.height >> 1, 3);
	}
}
