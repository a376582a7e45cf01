/*
 * Pause item 3: the spirits of the party. Up and down choose one of the roster's cards, whose
 * name, level, HP, MP, attack and experience are shown beside the list. Back closes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.Display2;

public final class Magic extends ItemBar {
	private Card[] units;

	public Magic(PlayerCharacter owner) {
		this.open(owner, "/res/rfont/10", Display2.fontHeight * 8);
		this.units = owner.getUnits();
		this.rows = new String[this.units == null ? 0 : this.units.length];
		for (int i = 0; i < this.rows.length; i++) {
			this.rows[i] = this.units[i].getName();
		}
	}

	void paintExtras(Graphics g) {
		this.drawRows(g, true);
		if (this.row < this.rows.length) {
			String[] info = cardRows(this.units[this.row]);
			for (int i = 1; i < info.length; i++) {
				g.drawString(info[i], this.halfWidth, this.header.y + 8 + (i - 1) * this.rowGap, 20);
			}
		}
	}

	public final void onKeyPressed(int key) {
		if (!this.moveRow(key) && key == 8192) {
			this.close();
		}
	}
}
