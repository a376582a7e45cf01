/*
 * Takes the player's command. The player's commands are grouped by type along the command bar
 * (the Overlay picks the group, up and down the command in it); confirming also picks the rival's
 * command, fills orderTable with {side, command} per side and starts the round (state 3,
 * phase 0). reset() ends a round: the scene then waits for the units before asking again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.Display2;

final class BattleController {
	Battle battle;
	Fighter[] units;
	int[] commandInfo;
	int[] readyCommandIds;
	int[][] orderTable = {{0, 1}, {1, 1}};
	private Overlay cursor;
	private InputHandler input;
	private int[][] groups;
	private int choice;

	BattleController(Fighter[] units, Overlay cursor, InputHandler input) {
		this.units = units;
		this.cursor = cursor;
		this.input = input;
	}

	void loadCommand(int id) {
		this.commandInfo = this.units[0].statsView.row(id);
	}

	/** Groups the player's commands by type, in the order the types first appear. */
	private int[][] groups() {
		if (this.groups == null) {
			int[] ids = this.units[0].items.getEntries()[0].getCommandIds();
			int[][] g = new int[ids.length][];
			int n = 0;
			for (int i = 0; i < ids.length; i++) {
				int type = this.units[0].statsView.row(ids[i])[4];
				int k = 0;
				while (k < n && this.units[0].statsView.row(g[k][0])[4] != type) {
					k++;
				}
				g[k] = g[k] == null ? new int[] {ids[i]} : GameUtil.grow(g[k], 1);
				g[k][g[k].length - 1] = ids[i];
				n = Math.max(n, k + 1);
			}
			this.groups = new int[n][];
			System.arraycopy(g, 0, this.groups, 0, n);
			this.cursor.count = n;
		}
		return this.groups;
	}

	void paint(Graphics g) {
		if (!this.input.waiting()) {
			return;
		}
		int[][] gr = this.groups();
		int w = Display2.width / gr.length;
		int y = BattleConfig.baseY - 52;
		GlyphRenderer.resetClip(g);
		for (int i = 0; i < gr.length; i++) {
			g.setColor(0xFFFFFF);
			g.drawString(gr[i].length > 1 ? "技能" : this.units[0].statsView.name(gr[i][0]), w * i + w / 2, y, Graphics.TOP | Graphics.HCENTER);
		}
		int[] list = gr[this.cursor.index];
		for (int i = 0; list.length > 1 && i < list.length; i++) {
			int cost = this.units[0].statsView.row(list[i])[2];
			g.setColor(i == this.choice ? 0xFFE000 : cost > this.units[0].character.getMp() ? 0x808080 : 0xFFFFFF);
			g.drawString(this.units[0].statsView.name(list[i]) + " " + cost, w * this.cursor.index + w / 2,
					y - (list.length - i) * (Display2.fontHeight + 1), Graphics.TOP | Graphics.HCENTER);
		}
	}

	void handleKey(int key) {
		if (!this.input.waiting()) {
			return;
		}
		int[] list = this.groups()[this.cursor.index];
		if (key == 262144 || key == 8 || key == 524288 || key == 32) {
			this.choice = 0;
		} else if (key == 65536 || key == 2) {
			this.choice = (this.choice + list.length - 1) % list.length;
		} else if (key == 131072 || key == 128) {
			this.choice = (this.choice + 1) % list.length;
		} else if (key == 32768 || key == 16 || key == 4096) {
			this.loadCommand(list[this.choice]);
			if (this.commandInfo[2] > this.units[0].character.getMp()) {
				this.input.screen.game.menuPanel.show("真气不足", 20);
				return;
			}
			this.orderTable[0][1] = list[this.choice];
			this.orderTable[1][1] = this.rivalCommand();
			BattleConfig.state = 3;
			BattleConfig.phase = 0;
			// The tutorial's next hint is due when the next command is.
			if (BattleConfig.hintState == 3) {
				BattleConfig.hintState = 1;
			}
		}
	}

	/** The rival uses one of its skills two times in five while its mp lasts, else attacks. */
	private int rivalCommand() {
		if (this.readyCommandIds.length > 0 && GameUtil.randomBelow(5) < 2) {
			int id = this.readyCommandIds[GameUtil.randomBelow(this.readyCommandIds.length)];
			this.loadCommand(id);
			if (this.commandInfo[2] <= this.units[1].character.getMp()) {
				return id;
			}
		}
		return 1;
	}

	void reset() {
		this.choice = 0;
		BattleConfig.phase = 1;
	}

	void dispose() {
		this.battle = null;
		this.units = null;
		this.cursor = null;
		this.input = null;
		this.groups = null;
	}
}
