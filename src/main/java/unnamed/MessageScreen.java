/*
 * Shows a one-line notice inside a Panel and closes itself. After a 10-update delay, a key press
 * starts closing the panel, and once the panel has fully closed, onUpdate switches the scene away.
 */
package unnamed;

import engineModule.Display2;
import engineModule.Scene;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends Scene {
	private Panel box = new Panel(null, null, 4, Display2.width - 12);
	private byte fadeTimer;
	private int posY;
	private byte state;
	private String message;

	public MessageScreen(int type) {
		this.posY = Display2.fontHeight * 6;
		this.state = 0;
		// state was just set to 0, so the first message is always the one chosen.
		if (this.state == 0) {
			this.message = "祭坛未开启！";
		} else if (this.state == 1) {
			this.message = "地图未开启！";
		}

		ResourceLoader.preload("/res/part/9G");
		ResourceLoader.preload("/res/part/9GT");
	}

	public final void onPaint(Graphics graphics) {
		// A true result from drawFrame is treated as the box still animating, so the text is drawn
		// only once it returns false.
		if (this.box.drawFrame(graphics, this.posY, 16)) {
			return;
		}

		graphics.setColor(8464399);
		switch (this.state) {
			case 0 :
			case 1 :
				// Anchor 17 is HCENTER | TOP, which centres the text across the screen.
				graphics.drawString(this.message, Display2.width >> 1,
						this.box.y + Display2.fontHeight * 2, 17);
		}

	}

	public final void onUpdate() {
		// Keys are ignored for the first 10 updates, so a press already in progress cannot dismiss
		// the box at once.
		if (this.fadeTimer < 10) {
			++this.fadeTimer;
		}

		if (!this.box.open && this.box.progress <= 0) {
			SceneStack.switchTo((Scene) null);
		}

	}

	public final void onKeyPressed(int keyCode) {
		if (this.fadeTimer >= 10) {
			this.box.open = false;
		}

	}
}
