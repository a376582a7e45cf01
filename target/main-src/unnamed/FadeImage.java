package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 渐显图片
public final class FadeImage {
	/**
	 * x is always 22, whatever is passed. The pixels are copied once here.
	 */
	public FadeImage(Image image, int x, int y) {
		this.x = 22;
		this.y = y;
		width = image.getWidth();
		height = image.getHeight();
		pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
	}

	/**
	 * Fully transparent pixels stay transparent, and all others take the current alpha. Alpha
	 * climbs by 10 per call from 30 to 250, then clamps to 255 and marks the fade done.
	 */
	public final void draw(Graphics g, int transparency) {
		for (int i = pixels.length - 1; i >= 0; i--) {
			if (pixels[i] >>> 24 != 0) {
				int colorValue = pixels[i] & 0xffffff;
				pixels[i] = alpha << 24 | colorValue;
			}
		}
		g.drawRGB(pixels, 0, width, x, y, width, height, true);
		if (!done) {
			alpha += 10;
			if (alpha > 245) {
				alpha = 255;
				done = true;
			}
		}
	}

	public final boolean isDone() {
		return done;
	}

	public final byte getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = (byte) state;
	}

	private int[] pixels;

	private int x;

	private int y;

	private int width;

	private int height;

	private short alpha = 30;

	private byte state;

	private boolean done;
}
