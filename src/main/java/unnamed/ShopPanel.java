/*
 * ShopMenu's frame: a bordered box at the rectangle it is built with.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ShopPanel {
	private int x;
	private int y;
	private int width;
	private int height;

	ShopPanel(ShopMenu scene, int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	final int getX() {
		return this.x;
	}

	final int getY() {
		return this.y;
	}

	final int getWidth() {
		return this.width;
	}

	final int getHeight() {
		return this.height;
	}

	/**
	 * Fills a pale rounded box, then outlines it in dark red. The outline takes width-1 and
	 * height-1 because MIDP's drawRoundRect covers one pixel more than the fill, so its right and
	 * bottom edges stay on the filled area.
	 */
	final void paint(Graphics g) {
		g.setColor(0XF8E0A8);
		g.fillRoundRect(this.x, this.y, this.width, this.height, 12, 12);
		g.setColor(0X81280F);
		g.drawRoundRect(this.x, this.y, this.width - 1, this.height - 1, 12, 12);
	}
}
