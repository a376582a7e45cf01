/*
 * Interaction row 1 on the map: the card of the monster faced (the leader, last in its roster),
 * shown over the map. Any key closes it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.Display2;
import engineModule.SceneStack;

public final class MonsterInfo extends ItemBar {

	public MonsterInfo(PlayerCharacter monster) {
		this.open(monster, "/res/rfont/2", Display2.fontHeight * 7);
		Roster r = monster.roster();
		this.rows = cardRows(r.member(r.size() - 1));
	}

	void paintExtras(Graphics g) {
		this.drawRows(g, false);
	}

	public final void onUpdate() {
		if (!this.header.open && this.header.progress <= 0) {
			SceneStack.pushScene(null);
		}
	}

	public final void onKeyPressed(int key) {
		this.close();
	}
}
