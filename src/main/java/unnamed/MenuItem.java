/*
 * A unit's head portrait ("/res/head/"+value) in the battle's top corners, shown in a square
 * frame of the given size; side 1 is the player's (left) side.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuItem {
	int side, value;
	private int x, y, size;
	private Image head;

	MenuItem(BattleScene game, int x, int y, int size, int value, int side) {
		this.x = x;
		this.y = y;
		this.size = size;
		this.value = value;
		this.side = side;
		this.head = ResourceLoader.loadImage("/res/head/" + value);
	}

	void onPaint(Graphics g) {
		int left = this.side == 1 ? this.x : this.x - this.size;
		g.setClip(left, this.y, this.size, this.size);
		if (this.head != null) {
			g.drawImage(this.head, left + this.size / 2, this.y + this.size / 2, Graphics.VCENTER | Graphics.HCENTER);
		}
		GlyphRenderer.resetClip(g);
		g.setColor(this.side == 1 ? 0x40A0FF : 0xFF4040);
		g.drawRect(left, this.y, this.size - 1, this.size - 1);
	}
}
