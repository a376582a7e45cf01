/*
 * Exit confirmation pushed over the title menu: confirm (left soft key, 5, fire) ends the MIDlet,
 * back (8192) pops it and returns to the menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.Display2;
import engineModule.MainMIDlet;
import engineModule.Scene;
import engineModule.SceneStack;

public final class ExitScreen extends Scene {
	private Panel panel = new Panel(4, Display2.width - 12);
	private FrameDrawer buttons = new FrameDrawer();

	public final void onPaint(Graphics g) {
		if (!this.panel.drawFrame(g, 3 * (Display2.fontHeight + 1), 16)) {
			GlyphRenderer.drawString(g, "是否退出游戏？", Display2.width >> 1, (Display2.height >> 1) - 5, 17, 16777215, 8464399);
			this.buttons.drawPair(g, ResourceLoader.loadImage("/res/part/yf"), ResourceLoader.loadImage("/res/rfont/44"), 2, Display2.height - 28);
			this.buttons.drawPair(g, ResourceLoader.loadImage("/res/part/yf"), ResourceLoader.loadImage("/res/rfont/45"), Display2.width - 57, Display2.height - 28);
		}
	}

	public final void onKeyPressed(int keyCode) {
		switch (keyCode) {
		case 16:
		case 4096:
		case 32768:
			MainMIDlet.getMIDlet().notifyDestroyed();
			break;
		case 8192:
			SceneStack.pushScene(null);
		}
	}
}
