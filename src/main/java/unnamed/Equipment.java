/*
 * Pause item 1: equipment. Left and right choose one of the two equipment slots (the slots under
 * the panel), up and down an item of the bag; confirm puts that item into the slot, and its stat
 * bonuses (shown for the item under the cursor) count from then on. Back closes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.Display2;

public final class Equipment extends ItemBar {
	private CardItem[] defs;

	public Equipment(PlayerCharacter owner) {
		this.open(owner, "/res/rfont/3", Display2.fontHeight * 10);
		this.itemImagePaths = new String[]{"/res/rfont/3", "/res/rfont/3"};
		this.itemCount = 1;
		this.fit -= 2;
		this.defs = this.listItems();
	}

	void paintExtras(Graphics g) {
		Roster r = this.helper.roster();
		this.drawRows(g, true);
		int y = this.header.y + 8 + this.fit * this.rowGap;
		g.drawString(r.getEquipSlot(this.selected).isEmpty() ? this.emptyLabel
				: item(r.getEquippedItem(this.selected).getWidth()).getName(), this.margin + 24, y, 20);
		if (this.row < this.rows.length) {
			CardItem item = this.defs[this.row];
			int x = this.margin + 24;
			// fontPaths[i] labels stat i + 5, the indexes PlayerCharacter asks getEquipBonus for.
			for (int s = 5; s < 16; s++) {
				if (item.get(s) != 0) {
					Image label = ResourceLoader.loadImage(this.fontPaths[s - 5]);
					this.drawLabeledImage(g, label, "+" + item.get(s), x, y + this.rowGap, 0, 0);
					x += label.getWidth() + this.charSpacing * 8;
				}
			}
		}
	}

	public final void onKeyPressed(int key) {
		if (this.moveRow(key)) {
			return;
		}
		switch (key) {
		case 8:
		case 262144:
		case 32:
		case 524288:
			this.selected = (byte) (1 - this.selected);
			break;
		case 16:
		case 4096:
		case 32768:
			if (this.row < this.rows.length) {
				this.helper.roster().equip(this.selected, this.helper.roster().getItemId(this.row));
				this.row = 0;
			}
			break;
		case 8192:
			this.close();
			break;
		}
	}
}
