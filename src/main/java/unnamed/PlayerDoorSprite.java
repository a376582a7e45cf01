/*
 * A treasure chest on the map. Its image holds two frames side by side, closed then opened;
 * the map marks it opened from the chest flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerDoorSprite extends BaseSprite {
	private Image image;
	private int opened;

	public PlayerDoorSprite(int id, Image image) {
		this.image = image;
		this.kind = id;
		this.width = image.getWidth() >> 1;
		this.height = image.getHeight();
	}

	/** 1 shows the opened frame. */
	public void setOpened(int opened) {
		this.opened = opened;
	}

	/** The lower 16 pixels block. */
	public int[] getBounds() {
		return new int[] {this.x, this.y + this.height - 16, this.x + this.width, this.y + this.height};
	}

	public void draw(Graphics g, int x, int y) {
		ResourceLoader.drawFrame(g, this.image, x, y, this.opened, 2, 20, 0);
	}
}
