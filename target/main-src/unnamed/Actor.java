/*
 * A status icon on a unit (burn, thunder, dark, regeneration ...), shown from
 * "/res/battle/buf/"+kind. It lasts a number of rounds; Battle.refreshEffects counts them down.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Actor {
	int kind;
	int turns;
	boolean visible = true, done, applied, poisoned;
	private Image icon;

	Actor(int kind, int turns) {
		this.kind = kind;
		this.turns = turns;
		this.icon = ResourceLoader.loadImage("/res/battle/buf/" + kind);
	}

	int getIconWidth() {
		return this.icon.getWidth();
	}

	int getIconHeight() {
		return this.icon.getHeight();
	}

	void drawAt(Graphics g, int x, int y) {
		g.drawImage(this.icon, x, y, 20);
	}
}
