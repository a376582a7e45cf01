/*
 * Game over: shown over the map when every party member has fallen. It tells the player in a
 * framed box and, after a key press once 10 updates have passed, returns to the title.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.Display2;
import engineModule.Scene;
import engineModule.SceneStack;

public final class GameOver extends Scene {
	private static final String[] TEXTS = {"全军覆没，游戏结束！"};
	private Panel box = new Panel(4, Display2.width - 12);
	private byte waitTimer;
	private String message;

	/** type picks the line shown; 0 is the only one. */
	public GameOver(int type) {
		this.message = TEXTS[type];
		ResourceLoader.preload("/res/part/9G");
		ResourceLoader.preload("/res/part/9GT");
	}

	public final void onPaint(Graphics g) {
		if (this.box.drawFrame(g, Display2.fontHeight * 6, 16)) {
			return;
		}
		g.setColor(8464399);
		g.drawString(this.message, Display2.width >> 1, this.box.y + Display2.fontHeight * 2, 17);
	}

	public final void onUpdate() {
		if (this.waitTimer < 10) {
			++this.waitTimer;
		}
		if (!this.box.open && this.box.progress <= 0) {
			SceneStack.resetTo(new MenuScreen());
		}
	}

	public final void onKeyPressed(int keyCode) {
		if (this.waitTimer >= 10) {
			this.box.open = false;
		}
	}
}
