/*
 * Scene that asks whether to turn sound on. The constructor preloads part images, builds the panel
 * and frame drawer, and loads the two button labels. Painting clears the screen to black and draws
 * the panel frame, then draws the prompt and two buttons only when drawFrame returns false. Key
 * 16, 4096 or 32768 starts music, while 8192 stops it. Either choice sets volume 60, releases
 * resources and replaces the top layer with MenuScreen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.Display2;
import engineModule.Scene;
import engineModule.SceneStack;

public final class SoundPromptScreen extends Scene {
	private byte active = 10;
	private Panel dialog;
	private String[] paths;
	private int margin = 4;
	private int dialogWidth;
	private FrameDrawer settings;
	private int buttonY;
	private Image yesImage;
	private Image noImage;

	public SoundPromptScreen() {
		this.paths = new String[] { "/res/part/yf" };
		// The panel spans the screen width less 12 pixels.
		this.dialogWidth = Display2.width - 12;
		// Frame height passed to drawFrame, three text lines each one pixel taller than the font.
		this.buttonY = 3 * (Display2.fontHeight + 1);
		new Vector();

		if (this.dialog == null) {
			ResourceLoader.preload(this.paths);
			String[] paths = new String[] { "/res/part/9G", "/res/part/9GT" };
			ResourceLoader.preload(paths);
			this.dialog = new Panel(margin, this.dialogWidth);
		}
		if (this.settings == null) {
			this.settings = new FrameDrawer();
		}
		this.yesImage = ResourceLoader.loadImage("/res/rfont/44");
		this.noImage = ResourceLoader.loadImage("/res/rfont/45");
	}

	public final void onPaint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Display2.width, Display2.height);
		// The prompt and buttons are drawn only when dialog.drawFrame returns false.
		if (!this.dialog.drawFrame(g, this.buttonY, 16)) {
			// 询问是否打开声音
			g.setColor(8464399);
			// Anchor 17 is TOP|HCENTER, centring the prompt just above mid-screen.
			GlyphRenderer.drawString(g, "是否打开声音？", Display2.width >> 1, (Display2.height >> 1) - 5,
					17, 16777215, 8464399);
			// 2, Display2.height - 28 底部左按钮
			drawButton(g, ResourceLoader.loadImage(this.paths[0]), this.yesImage, 2, Display2.height - 28, 17, 4);
			// Display2.width - 57 底部右按钮
			drawButton(g, ResourceLoader.loadImage(this.paths[0]), this.noImage, Display2.width - 57,
					Display2.height - 28, 17, 4);
		}
	}

	public final void onKeyPressed(int keyCode) {
		if (this.active != 0) {
			switch (keyCode) {
			case 16:
			case 4096:
			case 32768:
				MusicPlayer.play();
				MusicPlayer.setVolume(60);
				// Resources are released before replace, so the next scene loads into freed
				// memory.
				this.release();
				SceneStack.replace(new MenuScreen());
				break;
			case 8192:
				MusicPlayer.stop();
				MusicPlayer.setVolume(60);
				this.release();
				SceneStack.replace(new MenuScreen());
			default:
			}

		}

	}

	/**
	 * Unloads every loaded texture and drops the panel and frame drawer.
	 */
	private void release() {
		// 释放纹理
		ResourceLoader.unloadAll();
		this.settings = null;
		this.dialog = null;
	}

	public final void onPointerPressed(int x, int y) {
		// A tap on the left half acts as key 4096 and a tap on the right half as key 8192.
		if (x < Display2.width >> 1) {
			this.onKeyPressed(4096);
		} else {
			this.onKeyPressed(8192);
		}

	}

	/**
	 * Draws the frame with its top-left corner at x, y, then the label 17 pixels right and 4
	 * pixels down from it.
	 */
	private static void drawButton(Graphics g, Image frame, Image label, int x, int y, int labelOffsetX, int labelOffsetY) {
		g.drawImage(frame, x, y, 0);
		g.drawImage(label, x + 17, y + 4, 0);
	}
}
