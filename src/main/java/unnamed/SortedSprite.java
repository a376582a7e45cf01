/*
 * One map object in GameScene's depth-sorted draw list and collision queue: it hands on the
 * wrapped sprite's depth, box, id and key, and draws it offset by the camera.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class SortedSprite {
	private BaseSprite sprite;

	SortedSprite(BaseSprite sprite) {
		this.sprite = sprite;
	}

	int depth() {
		return this.sprite.depth();
	}

	/** Left, top, right, bottom in map pixels. */
	int[] box() {
		return this.sprite.getBounds();
	}

	short id() {
		return (short) this.sprite.kind;
	}

	/** Names the object by id and the cell it was placed from, for the examined-objects flags. */
	String key() {
		return this.sprite.kind + "@" + this.sprite.originCol + "," + this.sprite.originRow;
	}

	void draw(Graphics g, int cameraX, int cameraY) {
		this.sprite.draw(g, this.sprite.x - cameraX, this.sprite.y - cameraY);
	}
}
