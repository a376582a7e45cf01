/*
 * A still map decoration (object ids 143, 167, 170 and 173) drawn from "/res/map/" + id; its
 * lower 16 pixels block like the other map objects.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapObject extends BaseSprite {
	private Image image;

	public MapObject(int id) {
		this.image = ResourceLoader.loadImage("/res/map/" + id);
		setImage(this.image);
	}

	public int[] getBounds() {
		return new int[] {this.x, this.y + this.height - 16, this.x + this.width, this.y + this.height};
	}

	public void draw(Graphics g, int x, int y) {
		g.drawImage(this.image, x, y, 20);
	}
}
