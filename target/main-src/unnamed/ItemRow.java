/*
 * A row of status icons at the top of the battle screen, growing right (direction 0) or left.
 */
package unnamed;

import java.util.Vector;

final class ItemRow {
	int x, y, direction;
	Vector items = new Vector();

	ItemRow(int x, int y, int direction) {
		this.x = x;
		this.y = y;
		this.direction = direction;
	}
}
