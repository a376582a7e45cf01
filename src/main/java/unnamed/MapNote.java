/*
 * The note lying in the hero's room (map 30), addressed to the player by name. It opens in a
 * framed box and closes after a key press once 10 updates have passed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.Display2;
import engineModule.Scene;
import engineModule.SceneStack;

public final class MapNote extends Scene {
	private Panel box = new Panel(4, Display2.width - 12);
	private byte waitTimer;
	private String text;

	public MapNote(String playerName) {
		this.text = playerName + "：村外有精灵出没，出门前先去驿站看看吧。";
		ResourceLoader.preload("/res/part/9G");
		ResourceLoader.preload("/res/part/9GT");
	}

	public final void onPaint(Graphics g) {
		if (this.box.drawFrame(g, Display2.fontHeight * 6, 16)) {
			return;
		}
		GlyphRenderer.drawText(g, 24, this.box.y + 8, Display2.width - 48,
				(Display2.fontHeight + 1) * 4, this.text, 8464399);
	}

	public final void onUpdate() {
		if (this.waitTimer < 10) {
			++this.waitTimer;
		}
		if (!this.box.open && this.box.progress <= 0) {
			SceneStack.switchTo(null);
		}
	}

	public final void onKeyPressed(int keyCode) {
		if (this.waitTimer >= 10) {
			this.box.open = false;
		}
	}
}
