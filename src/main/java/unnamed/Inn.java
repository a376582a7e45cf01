/*
 * The altar (NPC 18, and NPC 20's fourth row): confirm restores the hero's HP and MP to full and
 * brings every card of the party back to full HP and MP; back leaves without it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.Display2;

public final class Inn extends ItemBar {

	public Inn(PlayerCharacter owner) {
		this.open(owner, "/res/rfont/2", Display2.fontHeight * 4);
		this.rows = new String[]{"恢复全部生命和法力？"};
	}

	void paintExtras(Graphics g) {
		this.drawRows(g, false);
	}

	public final void onKeyPressed(int key) {
		if (key == 8192 || this.rows.length > 1) {
			this.close();
		} else if (key == 16 || key == 4096 || key == 32768) {
			this.helper.applyOutcome();
			this.helper.setMp(this.helper.getMaxMp());
			this.helper.setOutcome(1);
			this.rows = new String[]{"全员已恢复！", ""};
		}
	}
}
