/*
 * One battle unit: a PlayerCharacter (the hero, or the rival) with its cards, standing at its
 * spawn point. It slides in at the start (phase -2 until it stands, then -1), lunges and reels by
 * the moves in its queue, changes its hp and mp with floating numbers, and keeps its HUD bars.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import engineModule.Display2;

final class Fighter {
	PlayerCharacter character;
	int slot, side, facing, command, actionState, status, phase = -2, offsetX, offsetY, focused, hitKind;
	boolean canAct = true, ready, active, player, flipped;
	HudPanel pool;
	StatsTable statsView;
	Vector gauge;
	String nameLabel;
	Vector queue = new Vector();
	ItemList items = new ItemList();
	Fighter[] targetList;
	AnimationList animator;
	int[] cursorPos;
	Image portraitImage;
	InfoPanel info;
	TurnRules rules;
	private FloatLayer effects;
	private BattleScreen screen;

	Fighter(StatsTable table, FloatLayer effects, BattleScreen screen, AnimationList animator, InfoPanel info, Vector bar,
			PlayerCharacter character, int side, int x, int y, int index, TurnRules rules) {
		this.statsView = table;
		this.effects = effects;
		this.screen = screen;
		this.animator = animator;
		this.info = info;
		this.gauge = bar;
		this.character = character;
		this.side = side;
		this.slot = index;
		this.rules = rules;
		this.player = side == 0;
		this.facing = this.player ? 1 : -1;
		this.flipped = !this.player;
		this.cursorPos = new int[] {x, y};
		this.nameLabel = character.getName();
		this.portraitImage = ResourceLoader.loadImage("/res/body/" + character.spriteId());
		for (int i = 0; i < character.getUnits().length; i++) {
			this.items.items.addElement(new CommandSet(character.getUnits()[i]));
		}
		this.pool = screen.hud;
		this.pool.buffs = screen.rightRows;
		this.pool.debuffs = screen.leftRows;
		if (!this.player) {
			this.pool.markers = new Vector();
			this.pool.markers.addElement(new Marker(ResourceLoader.loadImage("/res/part/xia"), x, y - 70));
		}
		this.offsetX = -this.facing * Display2.width / 2;
		this.queue.addElement(new int[] {0});
		this.refreshBars();
	}

	int getScreenX() {
		return this.cursorPos[0] + this.offsetX;
	}

	int getScreenY() {
		return this.cursorPos[1] + this.offsetY;
	}

	int getHit() {
		return this.hitKind;
	}

	/** Reels back from a hit and throws the hit's burst and two shards, or a rising "MISS". */
	void applyHit(int kind) {
		this.queue.addElement(new int[] {this.facing * 12});
		this.queue.addElement(new int[] {0});
		if (this.command == -2) {
			this.gauge.addElement(new BurstEffect(this.screen, "MISS", 0, 0, this.getScreenX(), this.getScreenY() - 50));
		} else {
			BattleConfig.shakeX = 1;
			this.gauge.addElement(new BurstEffect(this.screen, kind, kind, 1, this.getScreenX(), this.getScreenY() - 30));
			for (int d = 0; d < 2; d++) {
				this.screen.game.popups.items.addElement(new EffectSprite(this.screen.game.popups, this.getScreenX(), this.getScreenY() - 40, d));
			}
		}
	}

	/** Moves this unit toward its home by the given distance and back. */
	void lunge(int distance) {
		this.queue.addElement(new int[] {distance * this.facing});
		this.queue.addElement(new int[] {0});
	}

	/** Changes hp by a percentage of max hp, not below 0 nor above max, and floats the change. */
	void applyHpChange(int row, int percent, String label, int color) {
		int delta = this.character.getMaxHp() * percent / 100;
		delta = delta == 0 ? (percent < 0 ? -1 : 1) : delta;
		this.character.setHp(Math.max(0, this.character.getHp() + delta));
		this.floatChange(row, delta, label, color);
	}

	/** Changes mp by the given amount, kept within 0 and max mp, and floats the change. */
	void applyEnergyChange(int amount, String label, int color) {
		this.character.setMp(this.character.getMp() + amount);
		this.floatChange(1, amount, label, color);
	}

	private void floatChange(int row, int delta, String label, int color) {
		this.effects.addText(label, color, (delta > 0 ? "+" : "") + delta, this.getScreenX(), this.getScreenY() - 60, this.side, row);
		if (this.character.getHp() <= 0) {
			this.actionState = 5;
		}
		this.refreshBars();
	}

	/** Sets the hero's and the first card's bars: hp, card hp, then sync (or mp) and mp. */
	void refreshBars() {
		Card card = this.character.getUnits()[0];
		this.screen.toolButtons[this.slot * 2].setTargetClamped(this.character.getHp() * 100 / Math.max(1, this.character.getMaxHp()));
		this.screen.toolButtons[this.slot * 2 + 1].setTargetClamped(card.getHp() * 100 / Math.max(1, card.getMaxHp()));
		this.screen.skillButtons[this.slot * 2].setTargetClamped(this.slot == 0 ? card.getExtraStat()
				: this.character.getMp() * 100 / Math.max(1, this.character.getMaxMp()));
		this.screen.skillButtons[this.slot * 2 + 1].setTargetClamped(this.character.getMp() * 100 / Math.max(1, this.character.getMaxMp()));
	}

	void paint(Graphics g) {
		if (!this.queue.isEmpty()) {
			int to = ((int[]) this.queue.firstElement())[0];
			this.offsetX += Math.max(-12, Math.min(12, to - this.offsetX));
			if (this.offsetX == to) {
				this.queue.removeElementAt(0);
			}
		} else if (this.phase == -2) {
			this.phase = -1;
		}
		GlyphRenderer.resetClip(g);
		int x = this.getScreenX() + BattleConfig.offsetX;
		int y = this.getScreenY() + BattleConfig.offsetY;
		if (this.portraitImage != null) {
			g.drawRegion(this.portraitImage, 0, 0, this.portraitImage.getWidth(), this.portraitImage.getHeight(),
					this.flipped ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, Graphics.BOTTOM | Graphics.HCENTER);
		}
		g.setColor(this.character.getHp() > 0 ? 0xFFFFFF : 0x808080);
		g.drawString(this.nameLabel, x, y + 2, Graphics.TOP | Graphics.HCENTER);
	}
}
