/*
 * Sound setting of the title menu: shows whether the music is on; confirm, left or right turns
 * it on or off through MusicPlayer, back (8192) returns to the menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.Display2;
import engineModule.Scene;
import engineModule.SceneStack;

public final class SettingsScreen extends Scene {
	private Panel panel = new Panel(4, Display2.width - 12);

	public final void onPaint(Graphics g) {
		if (!this.panel.drawFrame(g, 3 * (Display2.fontHeight + 1), 16)) {
			GlyphRenderer.drawString(g, Options.musicOn ? "音乐：开" : "音乐：关", Display2.width >> 1, (Display2.height >> 1) - 5, 17, 16777215, 8464399);
		}
	}

	public final void onKeyPressed(int keyCode) {
		switch (keyCode) {
		case 16:
		case 4096:
		case 32768:
		case 262144:
		case 524288:
			if (Options.musicOn) {
				MusicPlayer.stop();
			} else {
				MusicPlayer.play();
			}
			break;
		case 8192:
			SceneStack.switchTo(null);
		}
	}
}
