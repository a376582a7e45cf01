/*
 * A four-frame blinking pointer over a unit (the one the player's command will hit), drawn by
 * BattleScene while it is active.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class Marker {
	boolean active = true;
	Image image;
	int x, y, frame, timer;

	Marker(Image image, int x, int y) {
		this.image = image;
		this.x = x;
		this.y = y;
	}
}
