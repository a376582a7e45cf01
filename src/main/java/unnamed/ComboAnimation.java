/*
 * Draws a vertical stack of 16-pixel-high strips, each cut from one sheet image, with every strip
 * sliding down toward its own target offset. The constructor picks the sheet rows from type and
 * param. Each paint call draws the strips from last to first and moves each unfinished strip down
 * 8 pixels, so the animation advances only while paint is being called.
 */
package unnamed;

import engineModule.Display2;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ComboAnimation {
	private Image sprite;
	/**
	 * Strip i settles 16 * i pixels below y. For example, strip 2 goes from 0 through 8, 16 and 24
	 * to 32 over four paints.
	 */
	private byte[] targets = new byte[] { 0, 16, 32, 48, 64 };
	private byte[] frameIndexes;
	private byte[] offsets;

	public ComboAnimation(int type, int param) {
		this.sprite = ResourceLoader.loadImage("/res/part/sd");
		// Types other than 1 to 4 leave frameIndexes and offsets null, so paint and lastIndex need
		// one of these types.
		switch (type) {
			case 1 :
				offsets = new byte[2];
				frameIndexes = new byte[] { 0, 1 };
				return;
			case 2 :
				if (param != 16 && param != 20 && param != 21) {
					if (param == 17) {
						offsets = new byte[3];
						frameIndexes = new byte[] { 0, 1, 4 };
					} else if (param == 18) {
						offsets = new byte[3];
						frameIndexes = new byte[] { 0, 1, 5 };
					} else if (param == 19) {
						offsets = new byte[3];
						frameIndexes = new byte[] { 0, 1, 6 };
					} else {
						offsets = new byte[2];
						frameIndexes = new byte[] { 0, 1 };
					}
				} else {
					offsets = new byte[3];
					frameIndexes = new byte[] { 0, 1, 3 };
				}
				return;
			case 3 :
			case 4 :
				offsets = new byte[3];
				frameIndexes = new byte[] { 0, 1, 2 };
				return;
		}

	}

	public final void paint(Graphics graphics, int x, int y) {
		for (int i = this.frameIndexes.length - 1; i >= 0; --i) {
			// The clip is a 35x16 window, and the sheet is drawn shifted up by frame * 16 so that
			// only that row shows. For example, frame 4 draws the image at y + offset - 64.
			graphics.setClip(x, y + this.offsets[i], 35, 16);
			byte frame = this.frameIndexes[i];
			graphics.drawImage(this.sprite, x, y + this.offsets[i] - (frame << 4), 0);
			graphics.setClip(0, 0, Display2.width, Display2.height);
			// Targets are multiples of 8, so the 8-pixel steps land exactly on them and then stop.
			if (this.offsets[i] < this.targets[i]) {
				this.offsets[i] = (byte) (this.offsets[i] + 8);
			}
		}

	}

	public final int lastIndex() {
		return this.frameIndexes.length - 1;
	}
}
