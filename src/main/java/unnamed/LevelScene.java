/*
 * The save-slot screen. Mode 0 (the title's continue) lists the slots with their summaries, loads
 * the one picked and enters the map with it; a slot with no save is refused. Mode 1 (pause item
 * 4) saves the game into the slot picked. Back closes.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import engineModule.Display2;
import engineModule.SceneStack;

public final class LevelScene extends ItemBar {
	private static final int SLOTS = 3;
	private int mode;
	private boolean[] saved = new boolean[SLOTS];

	public LevelScene(PlayerCharacter owner, int mode) {
		this.open(owner, "/res/rfont/5", Display2.fontHeight * (SLOTS + 2));
		this.mode = mode;
		this.list();
	}

	/** Reads each slot's summary: name, level, money and play time. */
	private void list() {
		this.rows = new String[SLOTS];
		for (int i = 0; i < SLOTS; i++) {
			PlayerCharacter s = new PlayerCharacter(1);
			try {
				this.saved[i] = s.loadSummary(i);
			} catch (IOException e) {
				this.saved[i] = false;
			}
			long minutes = s.getSavedPlayTime() / 60000;
			this.rows[i] = (i + 1) + " " + (this.saved[i] ? s.getName() + " 等级" + s.getSavedLevel() + " 金钱"
					+ s.getSavedMoney() + " " + minutes / 60 + ":" + minutes % 60 / 10 + minutes % 10 : this.emptyLabel);
		}
	}

	void paintExtras(Graphics g) {
		this.drawRows(g, true);
	}

	public final void onKeyPressed(int key) {
		if (this.moveRow(key)) {
			return;
		}
		switch (key) {
		case 16:
		case 4096:
		case 32768:
			try {
				if (this.mode == 1) {
					this.helper.saveToSlot(this.row);
					this.list();
				} else if (this.saved[this.row]) {
					this.helper.loadFromSlot(this.row);
					Globals.startTime = System.currentTimeMillis();
					SceneStack.createBackground(0, 0);
					SceneStack.resetTo(new GameScene(this.helper));
				}
			} catch (IOException e) {
			}
			break;
		case 8192:
			this.close();
			break;
		}
	}
}
