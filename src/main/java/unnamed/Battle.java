/*
 * The turn manager. BattleScreen rolls the turn order and calls executeTurn for each side in turn;
 * a turn spends the command's mp and hits the other side with its hero's and first card's attack
 * (half on the other first card while that card stands, the rest on the hero), heals, or escapes, and queues the line the screen shows. stats
 * mirrors each side's hp [0], mp [1] and sync [19] for the end checks.
 */
package unnamed;

import java.util.Vector;

final class Battle {
	Fighter[] fighters;
	BattleScreen screen;
	int[][] turnOrder;
	Vector queue = new Vector();
	int[][] stats;

	Battle(Fighter[] units, BattleScreen screen) {
		this.fighters = units;
		this.screen = screen;
		this.stats = new int[units.length][20];
		for (int i = 0; i < units.length; i++) {
			units[i].targetList = new Fighter[] {units[i ^ 1]};
			this.refreshStats(units[i]);
		}
	}

	/** Changes a unit's sync with its first card by delta, within 0 and 100. */
	static void applyDelta(Fighter f, int delta) {
		Card card = f.character.getUnits()[0];
		card.setExtraStat(Math.max(0, Math.min(100, card.getExtraStat() + delta)));
		f.refreshBars();
	}

	void refreshStats(Fighter f) {
		this.stats[f.slot][0] = f.character.getHp();
		this.stats[f.slot][1] = f.character.getMp();
		this.stats[f.slot][19] = f.character.getUnits()[0].getExtraStat();
	}

	/** Counts down the status icons that acted this round and hides those that ran out. */
	void refreshEffects(Fighter f) {
		ItemRow[] rows = {f.pool.buffs[f.slot], f.pool.debuffs[f.slot]};
		for (int r = 0; r < rows.length; r++) {
			for (int i = 0; i < rows[r].items.size(); i++) {
				Actor a = (Actor) rows[r].items.elementAt(i);
				if (a.applied) {
					a.applied = false;
					a.visible = --a.turns > 0;
				}
			}
		}
	}

	void resetTurn() {
		for (int i = 0; i < this.fighters.length; i++) {
			this.fighters[i].ready = false;
			this.fighters[i].canAct = true;
		}
	}

	/** Runs one side's command; order is {side, command id}. */
	void executeTurn(int[] order) {
		Fighter f = this.fighters[order[0]];
		Fighter t = f.targetList[0];
		for (int i = 0; i < this.fighters.length; i++) {
			this.fighters[i].active = false;
			this.fighters[i].focused = 0;
		}
		f.active = true;
		f.focused = 1;
		if (f.character.getHp() <= 0) {
			return;
		}
		if (!f.canAct) {
			this.queue.addElement(new BattleMessage(f.nameLabel + "无法行动", 15));
			return;
		}
		int[] c = f.statsView.row(order[1]);
		this.queue.addElement(new BattleMessage(f.nameLabel + "使用了" + f.statsView.name(order[1]), 15));
		f.info.show(f.statsView.name(order[1]), 20);
		f.character.setMp(f.character.getMp() - c[2]);
		if (c[4] == 1) {
			f.status = 1;
		} else if (c[4] == 2) {
			f.applyHpChange(2, c[1], "生命", 2840168);
			f.pool.buffs[f.slot].items.addElement(new Actor(c[3], 3));
		} else {
			f.hitKind = c[3];
			f.lunge(30);
			int damage = 0;
			Card mine = f.character.getUnits()[0];
			Card card = t.character.getUnits()[0];
			// The target dodges one time in ten, more often the quicker it is than the attacker. A
			// standing first card adds its attack and defence to its hero's.
			if (GameUtil.randomBelow(100) >= 10 + Math.max(0, t.character.getAgility() - f.character.getAgility())) {
				damage = f.rules.damage(f.character.getAttack() + (mine.getHp() > 0 ? mine.getAttack() : 0),
						t.character.getDefense() + (card.getHp() > 0 ? card.getStat(Card.DEFENSE) : 0), c[1]);
			}
			int cardDamage = card.getHp() > 0 ? damage / 2 : 0;
			card.setHp(Math.max(0, card.getHp() - cardDamage));
			t.character.setHp(Math.max(0, t.character.getHp() - (damage - cardDamage)));
			t.actionState = t.character.getHp() <= 0 ? 5 : t.actionState;
			this.screen.showDamage(f.side, damage - cardDamage, cardDamage, f.player);
			if (damage > 0 && c[3] != 0) {
				t.pool.debuffs[t.slot].items.addElement(new Actor(c[3], 2));
			}
			t.refreshBars();
			this.refreshStats(t);
		}
		this.refreshStats(f);
	}

	/** Runs the next turn of the rolled order without waiting for the player's command. */
	void advance() {
		if (this.queue.isEmpty() && this.turnOrder != null && BattleConfig.turnIndex < this.turnOrder.length) {
			this.executeTurn(this.turnOrder[BattleConfig.turnIndex++]);
		}
	}
}
