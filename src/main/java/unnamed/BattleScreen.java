/*
 * Runs one battle's screen. The constructor builds gauge bars, portraits, icon rows and a
 * BattleController from the shared BattleScene. paintAndStep draws the background and drives a
 * state machine kept in static BattleConfig fields: while state is below 3 the controller draws
 * alone, state 3 runs the turn steps and message queue, state 4 applies per-round buffs and
 * debuffs, and state 2 checks for a win, loss or end. showResult sets state 5, which halts those
 * branches, and pushes a popup of results and rewards. showDamage applies a hit from the active
 * unit to its opponent and spawns floating numbers. onHide drops every reference.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.Display2;
import engineModule.Scene;

public final class BattleScreen extends Scene {
	
	/**
	 * Four bars, two per side: indices 0 and 1 sit at the left, 2 and 3 at the right, and
	 * skillButtons repeats the layout 11 px lower.
	 */
	GaugeBar[] toolButtons;
	GaugeBar[] skillButtons;
	
	private Panel scrollPanel;
	private Vector menuItems;
	private MenuItem[] sideMenus;
	/**
	 * Index 0 is the frame's end piece and index 1 the tile repeated between the ends; drawFrame
	 * and paintAndStep read both.
	 */
	private Image[] edgeImages = new Image[2];
	private Image bannerImage;
	private Overlay cursor;

	SpriteButton[] topIcons;
	SpriteButton[] bottomIcons;
	
	/**
	 * Each array holds a row anchored at x 16 that grows rightward (direction 0) and one anchored
	 * at width minus 16 that grows leftward (direction 1).
	 */
	ItemRow[] leftRows;
	ItemRow[] rightRows;
	
	BattleController controller;
	
	HudPanel hud;

	public BattleScene game;
	
	InputHandler inputHandler;
	
	/**
	 * Filled by refreshItems: leftItems gets the portraits whose side is 1, stacked from x 16, and
	 * rightItems the rest, stacked from the right edge.
	 */
	private MenuItem[] leftItems;
	private MenuItem[] rightItems;
	
	/**
	 * Needs battleScene.fighters to hold at least two entries, each with at least one unit, since
	 * the bars, side menus and refreshItems index them directly.
	 */
	public BattleScreen(BattleScene battleScene) {
		this.game = battleScene;
		String[] partSrcs = {"/res/part/9G", "/res/part/9GT", "/res/part/0", "/res/part/2"};
		ResourceLoader.preload(partSrcs);
		ResourceLoader.preload(partSrcs[2]);
		ResourceLoader.preload(partSrcs[3]);
		this.edgeImages[0] = ResourceLoader.loadImage(partSrcs[2]);
		this.edgeImages[1] = ResourceLoader.loadImage(partSrcs[3]);
		this.scrollPanel = new Panel(partSrcs[0], partSrcs[1], 0, Display2.width - 1);
		Panel panel = this.scrollPanel;
		// Rests the scroll panel 70 px above the bottom edge; paintAndStep recomputes the same value
		// plus BattleConfig.tick on every frame.
		panel.centerY = Display2.height - 70;
		
		toolButtons = new GaugeBar[4];
		for (int a = 0; a < toolButtons.length; a++) {
			int ox = 0;
			if (a < 2) {
				// Odd indices step 16 px inward and 20 px down: on a 240 px screen index 0 is at
				// (32, 0), 1 at (48, 20), 2 at (208, 0) and 3 at (192, 20); row 0 marks the left
				// pair and row 1 the right pair.
				ox = ((a % 2) << 4) + 32;
			} else {
				ox = Display2.width - ((a % 2) << 4) - 32;
			}
			int oy = (a % 2) * 20;
			int row = 0;
			if (a < 2) {
				row = 0;
			} else {
				row = 1;
			}
			toolButtons[a] = new GaugeBar(ox, oy, row, 0, a % 2 == 0 ? 0 : 50);
			// Even slots are always enabled; the odd slot of side a / 2 is enabled only when that
			// fighter's name differs from the job of its first unit, so slot 1 follows fighters[0]
			// and slot 3 follows fighters[1].
			if (a % 2 == 0 || (a % 2 == 1 && !this.game.fighters[a / 2].getName().equals(this.game.fighters[a / 2].getUnits()[0].getJob()))) {
				toolButtons[a].enabled = true;
			} else {
				toolButtons[a].enabled = false;
			}
		}
		
		skillButtons = new GaugeBar[4];
		for (int a = 0; a < skillButtons.length; a++) {
			int ox = 0;
			if (a < 2) {
				ox = ((a % 2) << 4) + 32;
			} else {
				ox = Display2.width - ((a % 2) << 4) - 32;
			}
			int oy = (a % 2) * 20 + 11;
			int row = 0;
			if (a < 2) {
				row = 0;
			} else {
				row = 1;
			}
			// Slot 0 alone uses the tone icon pair; the other three use m1 and m2.
			String[] buttonIcons = new String[2];
			buttonIcons[0] = "/res/part/m1";
			buttonIcons[1] = "/res/part/m2";
			if (a == 0) {
				buttonIcons[0] = "/res/part/tone1";
				buttonIcons[1] = "/res/part/tone2";
			}
			skillButtons[a] = new GaugeBar(ox, oy, row, 0, a % 2 == 0 ? 0 : 50, buttonIcons, 2, 2);
			// Same enable rule as the tool bars.
			if (a % 2 == 0 || (a % 2 == 1 && !this.game.fighters[a / 2].getName().equals(game.fighters[a / 2].getUnits()[0].getJob()))) {
				skillButtons[a].enabled = true;
			} else {
				skillButtons[a].enabled = false;
			}
		}
		
		sideMenus = new MenuItem[2];
		// Side menu 0 sits at x 0 with direction 1 and 20, side menu 1 at the right edge with
		// direction 0 and 24, each showing that fighter's spriteId.
		for (int a = 0; a < sideMenus.length; a++) {
			int ox = 0;
			if (a < 1) {
				ox = 0;
			} else {
				ox = Display2.width;
			}
			int oy = 0;
			int height = a < 1 ? 20 : 24;
			int headId = this.game.fighters[a].spriteId();
			int dir = a == 0 ? 1 : 0;
			sideMenus[a] = new MenuItem(this.game, ox, oy, height, headId, dir);
		}
		
		// Must run before onPaint, which reads leftItems and rightItems, and after game is set.
		this.refreshItems();
		String bannerSrc = "/res/part/vs";
		ResourceLoader.preload(bannerSrc);
		this.bannerImage = ResourceLoader.loadImage(bannerSrc);
		
		this.cursor = new Overlay();
		
		topIcons = new SpriteButton[2];
		bottomIcons = new SpriteButton[2];
		
		inputHandler = new InputHandler(this);
		
		// Each side gets a top icon and a bottom icon 9 px further inward, all at
		// BattleConfig.baseY minus 55; inputHandler has to exist first because the icons receive
		// it.
		for (int a = 0; a < this.topIcons.length; a++) {
			topIcons[a] = new SpriteButton(this.inputHandler, this.game.menuPanel, 0, a == 0 ? 2 : Display2.width - 11, BattleConfig.baseY - 55, 2, 2);
			bottomIcons[a] = new SpriteButton(this.inputHandler, this.game.menuPanel, 1, a == 0 ? 11 : Display2.width - 20, BattleConfig.baseY - 55, 2, 2);
		}
		this.leftRows = new ItemRow[2];
		this.rightRows = new ItemRow[2];
		
		for (int a = 0; a < this.leftRows.length; a++) {
			if (a == 0) {
				this.leftRows[a] = new ItemRow(16, 48, 0);
				this.rightRows[a] = new ItemRow(16, 48, 0);
			} else if (a == 1) {
				this.leftRows[a] = new ItemRow(Display2.width - 16, 48, 1);
				this.rightRows[a] = new ItemRow(Display2.width - 16, 48, 1);
			}
		}
		
		this.hud = new HudPanel();

		// Shares the cursor and inputHandler built above, so it must be created after them.
		this.controller = new BattleController(this.game.units, this.cursor, this.inputHandler);
		// Set last, once every widget exists; state 2 is the idle state that paintAndStep hands to
		// the controller.
		BattleConfig.state = 2;
	}
	
	/*
	 * Adds a unit portrait to the side list.
	 */
	private void addItem(int id, int dir) {
		// Only the id and side matter here; positions are set when refreshItems copies the item
		// into leftItems or rightItems. dir 1 pairs with 20 and dir 0 with 24, the same pairing
		// the side menus use.
		int ox = 0;
		int oy = 0;
		int fallSpeed = dir == 1 ? 20 : 24;
		menuItems.addElement(new MenuItem(game, ox, oy, fallSpeed, id, dir));
	}
	
	/*
	 * Rebuilds the side lists from the living units of both parties
	 * and splits them into left and right panels.
	 */
	public final void refreshItems() {
		// Reuses the vector after the first call, so the scan below always starts from empty.
		if (menuItems == null) {
			menuItems = new Vector();
		} else {
			menuItems.removeAllElements();
		}
		int playerCount = 0;
		// Takes at most three of side 0's units that are alive and not type 1, in array order; the
		// loop keeps scanning but adds nothing past the third.
		for (int a = 0; a < game.fighters[0].getUnits().length; a++) {
			if (playerCount < 3 && game.fighters[0].getUnits()[a].getType() != 1 && game.fighters[0].getUnits()[a].getHp() > 0) {
				addItem(game.fighters[0].getUnits()[a].getId(), 1);
				playerCount++;
			}
		}
		int enemyCount = 0;
		for (int a = 0; a < game.fighters[1].getUnits().length; a++) {
			if (enemyCount < 3 && game.fighters[1].getUnits()[a].getType() != 1 && game.fighters[1].getUnits()[a].getHp() > 0) {
				// Side 1 also skips any unit whose job equals the fighter's name, the same test
				// that disables the odd gauge bars.
				if (!game.fighters[1].getUnits()[a].getJob().equals(game.fighters[1].getName())) {
					addItem(game.fighters[1].getUnits()[a].getId(), 0);
					enemyCount++;
				}
			}
		}
		// Counts by side first so both arrays can be sized exactly before they are filled.
		Enumeration enumToCount = menuItems.elements();
		int rightCount = 0;
		int leftCount = 0;
		while (enumToCount.hasMoreElements()) {
			MenuItem menuItem = (MenuItem) enumToCount.nextElement();
			if (menuItem.side == 1) {
				rightCount++;
			} else {
				leftCount++;
			}
		}
		leftItems = new MenuItem[rightCount];
		rightItems = new MenuItem[leftCount];
		Enumeration enumToAlloc = menuItems.elements();
		int leftIdx = 0;
		int rightIdx = 0;
		while (enumToAlloc.hasMoreElements()) {
			MenuItem menuItem = (MenuItem) enumToAlloc.nextElement();
			if (menuItem.side == 1) {
				// Each further portrait moves 6 px toward its screen edge and 4 px down: left
				// index 0 is at (16, 19) and index 2 at (4, 27); on a 240 px screen right index 2
				// is at (236, 27).
				int ox = 16 + leftIdx * -6;
				int oy = 19 + (leftIdx << 2);
				int fallSpeed = 20;
				leftItems[leftIdx] = new MenuItem(game, ox, oy, fallSpeed, menuItem.value, 1);
				leftIdx++;
			} else {
				int ox = Display2.width - 16 + rightIdx * 6;
				int oy = 19 + (rightIdx << 2);
				int fallSpeed = 24;
				rightItems[rightIdx] = new MenuItem(game, ox, oy, fallSpeed, menuItem.value, 0);
				rightIdx++;
			}
		}
	}
	
	/*
	 * Draws the full battle scene: buttons, menu items, banner, and UI icons.
	 */
	public final void onPaint(Graphics g) {
		// Drawing order sets the stacking: gauge bars first, then portraits, side menus and item
		// rows, with the banner and icons on top.
		for (int a = 0; a < this.toolButtons.length; a++) {
			if (this.toolButtons[a].enabled) {
				this.toolButtons[a].paint(g);
			}
		}
		for (int b = 0; b < this.skillButtons.length; b++) {
			if (this.toolButtons[b].enabled) {
				this.skillButtons[b].paint(g);
			}
		}
		if (this.leftItems != null) {
			// Drawn from the last index down, so lower indices land on top of higher ones.
			for (int c = this.leftItems.length - 1; c >= 0; c--)
				this.leftItems[c].onPaint(g);
		}
		if (this.rightItems != null) {
			for (int d = this.rightItems.length - 1; d >= 0; d--)
				this.rightItems[d].onPaint(g);
		}
		for (int e = this.sideMenus.length - 1; e >= 0; e--)
			this.sideMenus[e].onPaint(g);
		for (int d = 0; d < this.leftRows.length; d++) {
			ItemRow row = this.leftRows[d];
			Enumeration enumeration = row.items.elements();
			int a = 0;
			while (enumeration.hasMoreElements()) {
				Actor item = (Actor) enumeration.nextElement();
				if (item.visible && !item.done) {
					int b = 0;
					int c = row.y;
					if (row.direction == 0) {
						b = row.x + (a % 5) * item.getIconWidth();
					} else {
						b = row.x - (a % 5) * item.getIconWidth() - item.getIconWidth();
					}
					item.drawAt(g, b, c + (a / 5) * item.getIconHeight());
					a++;
				}
			}
			// Second pass drops items that are hidden but not done; done items stay in the row and
			// are just not drawn.
			Enumeration enumeration2 = row.items.elements();
			while (enumeration2.hasMoreElements()) {
				Actor item = (Actor) enumeration2.nextElement();
				if (!item.visible && !item.done) {
					row.items.removeElementAt(row.items.indexOf(item));
				}
			}
		}
		// Clears any clip left by earlier drawing; anchor 17 is Graphics.HCENTER | Graphics.TOP,
		// centring the banner on the top edge.
		GlyphRenderer.resetClip(g);
		g.drawImage(this.bannerImage, Display2.width / 2, 0, 17);
		for (int a = 0; a < this.topIcons.length; a++) {
			this.topIcons[a].paint(g);
			this.bottomIcons[a].paint(g);
		}
	}
	
	/*
	 * Draws the background frames and advances the battle state machine.
	 */
	public final void paintAndStep(Graphics g) {
		// BattleConfig.tick shifts every background layer down by the same amount on each frame.
		this.scrollPanel.centerY = Display2.height - 70 + BattleConfig.tick;
		this.scrollPanel.drawFrame(g, 120, 120);
		// Both bands are 30 px wider than the screen to cover the 15 px overhang on each side; the
		// lower one is raised by the tile height minus 6.
		this.drawFrame(g, -15, Display2.height / 2 + 15 + BattleConfig.tick, Display2.width + 30);
		this.drawFrame(g, -15, Display2.height - this.edgeImages[1].getHeight() + 6 + BattleConfig.tick, Display2.width + 30);
		this.cursor.paint(g);
		
		// While state is below 3 the controller draws and nothing else runs, unless flag is 2,
		// which lets state 2 fall through to the outcome checks.
		if (BattleConfig.state < 3 && BattleConfig.flag != 2) {
			this.controller.paint(g);
			return;
		}
		// Only runs outside the result state 5 and with phase 0; otherwise control drops to the
		// advance call at the end.
		if (BattleConfig.state != 5 && BattleConfig.phase == 0) {
			int panelY = BattleConfig.baseY + 30;
			// Any state other than 2 and 4 services the message queue here, and state 3 also runs
			// the turn steps first.
			if (BattleConfig.state != 4 && BattleConfig.state != 2) {
				if (BattleConfig.state == 3) {
					// A side whose first unit has fallen loses 10 via applyDelta, has its debuffs
					// cleared and its effects and stats rebuilt, and the turn is reset; this
					// repeats on each frame while that hp stays at or below 0.
					for (int a = 0; a < this.game.fighters.length; a++) {
						if (this.game.fighters[a].getUnits()[0].getHp() <= 0) {
							Battle.applyDelta(this.game.units[a], -10);
							this.game.units[a].pool.debuffs[this.game.units[a].slot].items.removeAllElements();
							this.game.turnManager.refreshEffects(this.game.units[a]);
							this.game.turnManager.refreshStats(this.game.units[a]);
							this.game.turnManager.resetTurn();
						}
					}
					Battle system = this.game.turnManager;
					int[][] order = this.controller.orderTable;
					// Turn steps run only in mode 0, in the order -2 (roll order), 2 (start one
					// side's turn), 3 (wait for it), then 4 (round over).
					if (BattleConfig.mode == 0) {
						switch (BattleConfig.step) {
						case -2: {
							int attack1 = system.fighters[1].character.getUnits()[0].getAttack();
							int level1 = system.fighters[1].character.getUnits()[0].getLevel();
							// bonus = attack * p + p, where p = GameUtil.powerOfNine(9, level - 1); the
							// trailing p is dropped at level 1.
							int bonus1 = attack1 * GameUtil.powerOfNine(9, level1 - 1) + (level1 == 1 ? 0 : GameUtil.powerOfNine(9, level1 - 1));
							int attack0 = system.fighters[0].character.getUnits()[0].getAttack();
							int level0 = system.fighters[0].character.getUnits()[0].getLevel();
							int bonus0 = attack0 * GameUtil.powerOfNine(9, level0 - 1) + (level0 == 1 ? 0 : GameUtil.powerOfNine(9, level0 - 1));
							// Row 0 is the side that acts first and row 1 the other, with the side
							// index in column 0 and that side's orderTable entries after it.
							int[][] turnOrder = new int[2][order[0].length];
							// The side with the higher agility roll acts first
							if (system.fighters[0].character.getAgility() + bonus0
									+ GlyphRenderer.addRandom(0, system.fighters[0].character.getAgility())
									- (system.fighters[1].character.getAgility() + bonus1
											+ GlyphRenderer.addRandom(0, system.fighters[1].character.getAgility())) >= 0) {
								// A difference of exactly 0 keeps side 0 first.
								turnOrder[0][0] = 0;
								turnOrder[1][0] = 1;
							} else {
								turnOrder[0][0] = 1;
								turnOrder[1][0] = 0;
							}
							for (int a = 0; a < turnOrder.length; a++) {
								for (int b = 1; b < turnOrder[a].length; b++) {
									if (turnOrder[a][0] == 1) {
										turnOrder[a][b] = order[1][b];
									} else {
										turnOrder[a][b] = order[0][b];
									}
								}
							}
							system.turnOrder = turnOrder;
							// turnIndex picks the row of turnOrder that acts next, starting with
							// the winner of the roll.
							BattleConfig.turnIndex = 0;
							BattleConfig.step = 2;
							break;
						}
						case 2: {
							Fighter current = system.fighters[system.turnOrder[BattleConfig.turnIndex][0]];
							// Only kind 13 acts here: an unapplied, non-poisoned kind 13 debuff
							// stops the current side from acting before executeTurn runs.
							Enumeration effects = current.pool.debuffs[current.slot].items.elements();
							while (effects.hasMoreElements()) {
								Actor element = (Actor) effects.nextElement();
								if (element.visible && !element.poisoned && !element.applied) {
									switch (element.kind) {
									case 13:
										current.canAct = false;
										element.applied = true;
										break;
									}
								}
							}
							system.executeTurn(system.turnOrder[BattleConfig.turnIndex]);
							BattleConfig.step = 3;
							break;
						}
						case 3:
							// Waits until every message of the turn has been shown and removed by
							// the queue loops below.
							if (system.queue.isEmpty()) {
								int a = 0;
								while (a < system.fighters.length) {
									// A side passes when it is not in status 1, has no -3 command
									// and has stats slot 0 above 0 (type 514 waives these), and in
									// type 514 its actionState is not 5. Passing the last side
									// advances turnIndex: 0 to 1 gives the second side its turn at
									// step 2, and 1 to 2 ends the round at step 4.
									if ((system.fighters[a].status != 1 && system.fighters[a].command != -3
											&& system.stats[a][0] > 0 || system.screen.game.getBattleType() == 514)
											&& (system.screen.game.getBattleType() != 514
													|| system.fighters[a].actionState != 5)) {
										if (a == system.fighters.length - 1) {
											if (++BattleConfig.turnIndex > 1) {
												BattleConfig.step = 4;
											} else {
												BattleConfig.step = 2;
											}
										}
										a++;
										continue;
									}
									// The first side that fails ends the round and shows its
									// outcome: 2 for type 514 with actionState 5, the side's own
									// index when stat 0 is gone, and 3 for a -3 command; more than
									// one can fire.
									if (system.screen.game.getBattleType() == 514 && system.fighters[a].actionState == 5) {
										system.screen.showResult(2);
									}
									if (system.stats[a][0] <= 0) {
										system.screen.showResult(a);
									}
									if (system.fighters[a].command == -3) {
										system.screen.showResult(3);
									}
									BattleConfig.step = 4;
									break;
								}
							}
							break;
						}
					}
				}
				// At most one flagged message is shown per frame: it is pushed as a Popup and
				// unflagged, so the next loop removes it along with every other unflagged message.
				Enumeration messages = this.game.turnManager.queue.elements();
				while (messages.hasMoreElements()) {
					BattleMessage command = (BattleMessage) messages.nextElement();
					if (command.flag) {
						engineModule.SceneStack.pushScene(new Popup(command.text, 20, panelY, Display2.width, 90,
								7407367, command.extra));
						command.flag = false;
						break;
					}
				}
				messages = this.game.turnManager.queue.elements();
				while (messages.hasMoreElements()) {
					BattleMessage command = (BattleMessage) messages.nextElement();
					if (!command.flag) {
						this.game.turnManager.queue.removeElementAt(this.game.turnManager.queue.indexOf(command));
					}
				}
				// Closes the round once the steps reach 4 and the queue is drained: round goes up,
				// upkeep state 4 comes next and order is rolled again at step -2. A nonzero flag
				// is reset to 1.
				if (this.game.turnManager.queue.isEmpty() && BattleConfig.phase == 0 && BattleConfig.step == 4
						&& BattleConfig.state != 5) {
					BattleConfig.round++;
					BattleConfig.state = 4;
					BattleConfig.step = -2;
					this.controller.reset();
					this.game.turnManager.resetTurn();
					if (BattleConfig.flag != 0) {
						BattleConfig.flag = 1;
					}
				}
			}
			// Upkeep first applies buffs of kinds 9, 10 and 11 to each side with hp above 0, then
			// copies its hp and extra stat into stats slots 0 and 19.
			if (BattleConfig.state == 4) {
				for (int a = 0; a < this.game.fighters.length; a++) {
					if (this.game.fighters[a].getHp() > 0) {
						Fighter entity = this.game.units[a];
						Battle system = this.game.turnManager;
						Enumeration effects = entity.pool.buffs[entity.slot].items.elements();
						while (effects.hasMoreElements()) {
							Actor element = (Actor) effects.nextElement();
							switch (element.kind) {
							case 9:
								entity.applyHpChange(2, 5, "生命", 2840168);
								element.applied = true;
								break;
							case 10:
								entity.applyEnergyChange(5, "气力", 5000353);
								element.applied = true;
								break;
							case 11:
								entity.applyEnergyChange(5, "气力", 5000353);
								entity.applyHpChange(2, 5, "生命", 2840168);
								element.applied = true;
								break;
							}
						}
						system.stats[entity.slot][0] = entity.character.getHp();
						system.stats[entity.slot][19] = entity.character.getUnits()[0].getExtraStat();
					}
				}
				for (int a = 0; a < this.game.fighters.length; a++) {
					if (this.game.fighters[a].getHp() > 0) {
						Fighter entity = this.game.units[a];
						Battle system = this.game.turnManager;
						// Each unapplied, non-poisoned debuff then takes effect once and is marked
						// applied; kind 13 also stops the side from acting. The side is then
						// flagged ready.
						Enumeration effects = entity.pool.debuffs[entity.slot].items.elements();
						while (effects.hasMoreElements()) {
							Actor element = (Actor) effects.nextElement();
							if (!element.poisoned && !element.applied) {
								switch (element.kind) {
								case 1:
									entity.applyHpChange(0, -10, "燃烧", 16711680);
									element.applied = true;
									break;
								case 3:
									entity.applyEnergyChange(-10, "雷击", 24575);
									element.applied = true;
									break;
								case 6:
									entity.applyHpChange(0, -5, "黑暗", 16711680);
									element.applied = true;
									break;
								case 8:
									entity.applyHpChange(0, -20, "爆燃", 16711680);
									element.applied = true;
									break;
								case 10:
									entity.applyEnergyChange(-20, "雷极", 24575);
									element.applied = true;
									break;
								case 13:
									entity.canAct = false;
									entity.applyHpChange(0, -25, "深渊", 16711680);
									element.applied = true;
									break;
								}
							}
						}
						system.stats[entity.slot][0] = entity.character.getHp();
						system.stats[entity.slot][19] = entity.character.getUnits()[0].getExtraStat();
						entity.ready = true;
					}
				}
				Battle system = this.game.turnManager;
				boolean allReady = false;
				// allReady becomes true only when the loop reaches the last fighter without
				// meeting one that isn't ready.
				for (int a = 0; a < system.fighters.length && system.fighters[a].ready; a++) {
					if (a == system.fighters.length - 1) {
						allReady = true;
					}
				}
				if (allReady) {
					// Returns to state 2 if any side is alive (otherwise state stays 4); each
					// living side then loses 1 via applyDelta and drops its debuffs if its first
					// unit has fallen.
					for (int a = 0; a < this.game.fighters.length; a++) {
						if (this.game.fighters[a].getHp() > 0) {
							BattleConfig.state = 2;
						}
					}
					for (int a = 0; a < this.game.fighters.length; a++) {
						if (this.game.fighters[a].getHp() > 0) {
							Battle.applyDelta(this.game.units[a], -1);
							if (this.game.fighters[a].getUnits()[0].getHp() <= 0) {
								this.game.units[a].pool.debuffs[this.game.units[a].slot].items.removeAllElements();
							}
							this.game.turnManager.refreshEffects(this.game.units[a]);
							this.game.turnManager.refreshStats(this.game.units[a]);
						}
					}
				}
			}
			if (BattleConfig.state == 2 && BattleConfig.state != 5) {
				// Type 514 ends only when side 0's first unit has type 1, via showResult(2).
				if (this.game.getBattleType() == 514) {
					if (this.game.getBattleType() == 514
							&& this.game.units[0].character.getUnits()[0].getType() == 1) {
						this.showResult(2);
					}
				} else {
					// Most battle types keep a threshold of 0. 1281, 1283 and 1285 end in victory
					// once GlyphRenderer.scale of side 1's hp against its max hp over 100 is at or
					// below 30, 20 or 10.
					int winHpPercent = 0;
					boolean bossDead = false;
					switch (this.game.getBattleType()) {
					case 1281:
						winHpPercent = 30;
						break;
					case 1283:
						winHpPercent = 20;
						break;
					case 1285:
						winHpPercent = 10;
						break;
					}
					// Type 0 never ends on this threshold. Otherwise side 1 at or below it gives
					// victory, and bossDead keeps the loop below from also reporting that side.
					if (this.game.getBattleType() != 0
							&& GlyphRenderer.scale(this.game.units[1].character.getHp(),
									this.game.units[1].character.getMaxHp(), 100) <= winHpPercent) {
						this.showResult(1);
						bossDead = true;
					}
					// allUnitsDead becomes true only when the scan reaches the last unit without
					// finding one alive and not type 1. A side with no hp or no such unit ends the
					// battle with showResult(a), so side 0 gives a defeat and side 1 a victory;
					// status 1 gives the plain end.
					for (int a = 0; a < this.game.units.length; a++) {
						boolean allUnitsDead = false;
						int b = 0;
						while (b < this.game.units[a].character.getUnits().length) {
							if (this.game.units[a].character.getUnits()[b].getHp() > 0
									&& this.game.units[a].character.getUnits()[b].getType() != 1) {
								break;
							}
							if (b == this.game.units[a].character.getUnits().length - 1) {
								allUnitsDead = true;
							}
							b++;
						}
						if (this.game.units[a].character.getHp() <= 0 || allUnitsDead) {
							if (!bossDead) {
								this.showResult(a);
							}
							break;
						}
						if (this.game.units[a].status == 1) {
							this.showResult(2);
							break;
						}
					}
				}
			}
			return;
		}
		// Reached only when state is 5 or phase is not 0; a nonzero mode then lets the turn
		// manager advance.
		if (BattleConfig.mode != 0) {
			this.game.turnManager.advance();
		}
	}
	
	/*
	 * Shows the damage numbers on the opponent of the active unit.
	 */
	public final void showDamage(int partyIdx, int playerDamage, int enemyDamage, boolean facingLeft) {
		// Units come in a pair, so a ^ 1 is the opponent: 0 hits 1 and 1 hits 0. The opponent's
		// command becomes -2 when both amounts are 0 and -1 otherwise, and its side is partyIdx ^
		// 1.
		for (int a = 0; a < this.game.units.length; a++) {
			if (this.game.units[a].active) {
				if (playerDamage == 0 && enemyDamage == 0) {
					this.game.units[a ^ 1].command = -2;
				} else {
					this.game.units[a ^ 1].command = -1;
				}
				this.game.units[a ^ 1].side = partyIdx ^ 1;
				// The opponent faces -1 when the attacker is not the player and 1 when it is;
				// facingLeft picks which of the two is drawn flipped.
				if (!this.game.units[a].player) {
					this.game.units[a ^ 1].facing = -1;
				} else {
					this.game.units[a ^ 1].facing = 1;
				}
				if (facingLeft) {
					this.game.units[a].flipped = false;
					this.game.units[a ^ 1].flipped = true;
				} else {
					this.game.units[a].flipped = true;
					this.game.units[a ^ 1].flipped = false;
				}
				this.game.units[a ^ 1].applyHit(this.game.units[a].getHit());
				// If the hit leaves the opponent's first unit at 0 hp or less, both amounts show
				// as one number: 30 and 12 become a single 42 and the second text is skipped.
				if (this.game.units[a ^ 1].character.getUnits()[0].getHp() <= 0) {
					playerDamage += enemyDamage;
				}
				if (playerDamage != 0) {
					this.game.effects.addText("", 0, String.valueOf(playerDamage),
							this.game.units[a ^ 1].getScreenX() - this.game.units[a ^ 1].offsetX,
							this.game.units[a ^ 1].getScreenY() - this.game.units[a ^ 1].offsetY - 40,
							this.game.units[a ^ 1].side, 0);
				}
				if (enemyDamage != 0 && this.game.units[a ^ 1].character.getUnits()[0].getHp() > 0) {
					// The two texts differ only in the last argument, 0 for the first amount and 2
					// for the second.
					this.game.effects.addText("", 0, String.valueOf(enemyDamage),
							this.game.units[a ^ 1].getScreenX() - this.game.units[a ^ 1].offsetX,
							this.game.units[a ^ 1].getScreenY() - this.game.units[a ^ 1].offsetY - 40,
							this.game.units[a ^ 1].side, 2);
				}
			}
		}
	}
	
	/*
	 * Reads an item name from the item data table; null on failure.
	 */
	private static String readItemName(int id, int dummy) {
		// The table starts with 4 bytes, then one int per item from byte 4; ids start at 1.
		int itemIndex = id - 1;
		String resultName = null;
		InputStream is = "".getClass().getResourceAsStream("/res/item.png");
		DataInputStream dis = new DataInputStream(is);
		try {
			dis.skip((itemIndex << 2) + 4);
			int iconOffset = dis.readInt();
			// After readInt the stream is at 4 * (id - 1) + 8, so skipping the stored value minus
			// 8 puts the name at that value plus 4 * (id - 1): for id 3 with a stored 100 the name
			// is read at byte 108.
			dis.skip(iconOffset - 8);
			// readUTF expects a two-byte length then modified UTF-8; any error, including a
			// missing resource, prints the exception and returns null.
			resultName = dis.readUTF();
			dis.close();
			return resultName;
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}
	}
	
	/*
	 * Ends the battle and shows the result messages and rewards in a popup.
	 */
	public final void showResult(int mode) {
		// Set first, so the step and upkeep branches of paintAndStep stop running.
		BattleConfig.state = 5;
		// Each NameList carries a code and a value: code -1 is a text line, 1000 carries the exp
		// total, 2000 an item id and 3000 the gem total.
		Vector entryList = new Vector();
		String[] ends = new String[2];
		// Mode 1 is victory, 2 and 3 end without a winner (3 also grants exp 1 and one charm), and
		// anything else is a defeat; paintAndStep passes a side index, so 0 lands in the defeat
		// branch.
		if (mode == 1) {
			ends[0] = "-1";
			ends[1] = "战斗胜利";
			entryList.addElement(new NameList(this, ends));
			int exp = 0;
			for (int a = 0; a < this.game.units[1].character.getUnits().length; a++) {
				if (this.game.units[1].character.getUnits()[a] != null) {
					exp += this.game.units[1].character.getUnits()[a].getExpGain();
				}
			}
			ends[0] = "-1";
			ends[1] = new StringBuffer("获得总经验").append(exp).toString();
			entryList.addElement(new NameList(this, ends));
			ends[0] = "1000";
			ends[1] = String.valueOf(exp);
			entryList.addElement(new NameList(this, ends));
			DropTable dropTable = new DropTable();
			// Indexed by the first enemy unit's level minus 1. drops[2] gates all drops, then id
			// and chance pairs follow from index 3: drops {a, b, 50, 12, 30, 15, 10} rolls once
			// against 50, then offers item 12 against 30 and item 15 against 10, each adding an id
			// entry and a name line.
			int[] drops = dropTable.getDrops(this.game.units[1].character.getUnits()[0].getLevel() - 1);
			if (GlyphRenderer.addRandom(1, 99) <= drops[2]) {
				for (int b = 3; b < drops.length; b += 2) {
					// A trailing id with no chance after it is skipped.
					if (b + 1 < drops.length && GlyphRenderer.addRandom(1, 99) < drops[b + 1]) {
						ends[0] = "2000";
						ends[1] = String.valueOf(drops[b]);
						entryList.addElement(new NameList(this, ends));
						ends[0] = "-1";
						ends[1] = new StringBuffer("获得道具$037F4C").append(readItemName(drops[b], 1)).append("y ").toString();
						entryList.addElement(new NameList(this, ends));
					}
				}
			}
			// Uses the same attack-and-level formula as the turn-order bonus, summed over side 1's
			// units until the first null one.
			int gemRevenue = 0;
			for (int a = 0; a < this.game.units[1].character.getUnits().length; a++) {
				if (this.game.units[1].character.getUnits()[a] != null) {
					int attack = this.game.units[1].character.getUnits()[a].getAttack();
					int level = this.game.units[1].character.getUnits()[a].getLevel();
					gemRevenue += attack * GameUtil.powerOfNine(9, level - 1) + (level == 1 ? 0 : GameUtil.powerOfNine(9, level - 1)) << 1;
				} else {
					break;
				}
			}
			if (gemRevenue >= 1) {
				ends[0] = "-1";
				ends[1] = new StringBuffer("获得宝石").append(gemRevenue).toString();
				entryList.addElement(new NameList(this, ends));
				ends[0] = "3000";
				ends[1] = String.valueOf(gemRevenue);
				entryList.addElement(new NameList(this, ends));
			}
			// Battle types 529 to 531 each add one fixed item id.
			if (this.game.getBattleType() < 529 || this.game.getBattleType() > 531) {
			} else {
				switch (this.game.getBattleType()) {
				case 529:
					ends[0] = "2000";
					ends[1] = "67";
					entryList.addElement(new NameList(this, ends));
					break;
				case 530:
					ends[0] = "2000";
					ends[1] = "69";
					entryList.addElement(new NameList(this, ends));
					break;
				case 531:
					ends[0] = "2000";
					ends[1] = "68";
					entryList.addElement(new NameList(this, ends));
					break;
				}
				// Reads ends[1] back as the id the switch just set, so this line has to stay after
				// it.
				ends[0] = "-1";
				ends[1] = new StringBuffer("获得道具$037F4C").append(readItemName(Integer.parseInt(ends[1]), 1)).append("y ").toString();
				entryList.addElement(new NameList(this, ends));
			}
		} else if (mode == 2) {
			ends[0] = "-1";
			ends[1] = "战斗结束";
			entryList.addElement(new NameList(this, ends));
		} else if (mode != 3) {
			// With soundOn false the defeat only sets it and switches to a StoryScreen, returning
			// before any popup while state is already 5.
			if (!Options.soundOn) {
				Options.soundOn = true;
				engineModule.SceneStack.switchTo(new StoryScreen(this, this.game.units[0].character));
				return;
			}
			boolean flag = false;
			// flag turns true when the scan reaches a non-null last slot without finding a unit
			// with hp above 0, which picks the second defeat text.
			for (int a = 0; a < this.game.units[0].character.getUnits().length; a++) {
				if (this.game.units[0].character.getUnits()[a] != null) {
					if (this.game.units[0].character.getUnits()[a].getHp() > 0) {
						break;
					}
					if (a == this.game.units[0].character.getUnits().length - 1) {
						flag = true;
					}
				}
			}
			ends[0] = "-1";
			if (!flag) {
				ends[1] = "战斗失败";
			} else {
				ends[1] = "精灵全部气绝,战斗失败";
			}
			entryList.addElement(new NameList(this, ends));
		} else {
			ends[0] = "-1";
			ends[1] = "战斗结束";
			entryList.addElement(new NameList(this, ends));
			ends[0] = "-1";
			ends[1] = "获得总经验1";
			entryList.addElement(new NameList(this, ends));
			ends[0] = "1000";
			ends[1] = String.valueOf(1);
			entryList.addElement(new NameList(this, ends));
			ends[0] = "-1";
			ends[1] = "获得魅力1";
			entryList.addElement(new NameList(this, ends));
			this.game.units[0].character.charm++;
		}
		// Two strings per entry, so three NameLists give a six-element array in code, value order.
		String[] entries = new String[entryList.size() << 1];
		Enumeration matchPool = entryList.elements();
		int cursor = 0;
		while (matchPool.hasMoreElements()) {
			NameList entry = (NameList) matchPool.nextElement();
			entries[cursor] = entry.names[0];
			entries[cursor + 1] = entry.names[1];
			System.out.println(entries[cursor]);
			System.out.println(entries[cursor + 1]);
			cursor += 2;
		}
		int panelY = BattleConfig.baseY + 30;
		engineModule.SceneStack.pushScene(new Popup(entries, this.game.units[0], 20, panelY, Display2.width, 90, 7407367));
	}
	
	/*
	 * Draws the bracketed panel frame with corner piece and repeating midsection tile.
	 */
	private void drawFrame(Graphics g, int x, int y, int totalW) {
		// Clears the clip first; the end pieces go at -15 and totalW - 15 with different transform
		// arguments, and the clip then limits the tiles to the span between them.
		GlyphRenderer.resetClip(g);
		ResourceLoader.drawFrame(g, edgeImages[0], -15, y, 0, 1, 20, 0);
		ResourceLoader.drawFrame(g, edgeImages[0], totalW - 15, y, 0, 1, 24, 1);
		g.setClip((-15 + edgeImages[0].getWidth()), y, totalW - (edgeImages[0].getWidth() << 1),
				edgeImages[0].getHeight());
		// Runs span / tile width + 1 times so the last partial tile is covered and trimmed by the
		// clip: a 270 px band with 20 px ends leaves 230 px, and 16 px tiles give 14 + 1 = 15
		// tiles; anchor 20 is Graphics.TOP | Graphics.LEFT.
		for (int a = 0; a <= (totalW - (edgeImages[0].getWidth() << 1)) / edgeImages[1].getWidth(); a++) {
			g.drawImage(edgeImages[1], (-15 + edgeImages[0].getWidth()) + a * edgeImages[1].getWidth(), y, 20);
		}
	}

	public final void onUpdate() {
		// Only the hud is stepped here; battle logic moves in paintAndStep.
		hud.update();
	}
	
	public final void onKeyPressed(int key) {
		// Every key goes to the cursor, the controller and the hud in that order, with none able
		// to stop the others.
		this.cursor.handleKey(key);
		this.controller.handleKey(key);
		this.hud.handleKey(key);
	}
	
	/*
	 * Releases the screen's resources when it is hidden.
	 */
	public final void onHide() {
		// After this every widget and the game are null, so the screen cannot be painted, keyed or
		// updated again; the controller is disposed before its reference is dropped.
		this.toolButtons = null;
		this.skillButtons = null;
		this.scrollPanel = null;
		this.menuItems = null;
		this.sideMenus = null;
		this.edgeImages = null;
		this.bannerImage = null;
		this.cursor = null;
		this.topIcons = null;
		this.bottomIcons = null;
		this.leftRows = null;
		this.rightRows = null;
		this.controller.dispose();
		this.controller = null;
		this.hud = null;
		this.game = null;
		this.inputHandler = null;
	}
}
