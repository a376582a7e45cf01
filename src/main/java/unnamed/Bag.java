/*
 * Pause item 2: the bag. Up and down choose an item, confirm opens the hero/unit picker, and the
 * item is used on the one picked: its HP and MP values (item stats 5 and 6) are added up to the
 * maximum, one of it is used up, and the map's HP/MP bars are set to the new values. Back closes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.Display2;

public final class Bag extends ItemBar {
	private GaugeBar[] bars;

	public Bag(PlayerCharacter owner, GaugeBar[] bars) {
		this.open(owner, "/res/rfont/4", Display2.fontHeight * 8);
		this.bars = bars;
		this.listItems();
	}

	void paintExtras(Graphics g) {
		this.drawRows(g, true);
	}

	public final void onUpdate() {
		super.onUpdate();
		if (this.pick[0] == 2) {
			this.pick[0] = 0;
			this.use(this.pick[1]);
		}
	}

	/** Uses the item under the cursor on the hero (0) or on unit target - 1. */
	private void use(int target) {
		PlayerCharacter p = this.helper;
		Roster r = p.roster();
		CardItem item = item(r.getItemId(this.row));
		if (target == 0) {
			p.setHp(p.getHp() + item.get(5));
			p.setMp(p.getMp() + item.get(6));
		} else {
			Card c = p.getUnits()[target - 1];
			c.setHp(Math.min(c.getHp() + item.get(5), c.getMaxHp()));
			c.setMp(Math.min(c.getMp() + item.get(6), c.getMaxMp()));
		}
		MovingPoint held = (MovingPoint) r.getItems().elementAt(this.row);
		held.retreatY(1);
		if (held.getX() <= 0) {
			r.getItems().removeElement(held);
		}
		if (this.bars != null) {
			this.bars[2].setTarget(p.getHp() * 100 / p.getMaxHp());
			if (this.bars[0] != null) {
				Card c = p.getUnits()[0];
				this.bars[0].setTarget(c.getHp() * 97 / c.getMaxHp());
				this.bars[1].setTarget(c.getMp() * 100 / c.getMaxMp());
			}
		}
		this.row = 0;
		this.listItems();
	}

	public final void onKeyPressed(int key) {
		if (this.moveRow(key)) {
			return;
		}
		switch (key) {
		case 16:
		case 4096:
		case 32768:
			if (this.row < this.rows.length) {
				this.pickUnit();
			}
			break;
		case 8192:
			this.close();
			break;
		}
	}
}
