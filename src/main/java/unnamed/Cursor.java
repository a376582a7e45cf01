/*
 * ShopMenu's scroll marker: a bar down the list's right edge with the /res/part/xia marker at
 * the position of topIndex within its range.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Cursor {
	private Image image;
	private int x;
	private int y;
	private int height;
	private int markerY;

	Cursor(int x, int y, int height) throws IOException {
		this.image = Image.createImage("/res/part/xia.png");
		this.x = x;
		this.y = y;
		this.height = height;
		this.markerY = y;
	}

	final void update(int maxTop, int top) {
		this.markerY = this.y + this.height * top / maxTop;
	}

	final void paint(Graphics g) {
		g.setColor(0X81280F);
		FrameDrawer.drawMarker(g, this.image, this.x, this.y, this.height, this.markerY);
	}
}
