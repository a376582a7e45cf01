/*
 * The spirit keepers (NPCs 16, 20 and 21): they list the spirits whose card ids they were given;
 * confirm takes the chosen one into the party, which is refused when the party is full. Back
 * closes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.Display2;

public final class Recruit extends ItemBar {
	private byte[] ids;
	private String note = "";

	public Recruit(PlayerCharacter owner, byte[] ids) {
		this.open(owner, "/res/rfont/10", Display2.fontHeight * 10);
		this.ids = ids;
		this.rows = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			this.rows[i] = new Card(ids[i], 0).getName();
		}
		this.fit--;
	}

	void paintExtras(Graphics g) {
		this.drawRows(g, true);
		g.drawString(this.note, this.margin + 24, this.header.y + 8 + this.fit * this.rowGap, 20);
	}

	public final void onKeyPressed(int key) {
		if (this.moveRow(key)) {
			return;
		}
		switch (key) {
		case 16:
		case 4096:
		case 32768:
			this.note = this.helper.recruit(new Card(this.ids[this.row], 0)) ? "获得" + this.rows[this.row] + "！"
					: "精灵已满！";
			break;
		case 8192:
			this.close();
			break;
		}
	}
}
