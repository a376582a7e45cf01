/*
 * The cursor on the battle's command bar: left and right move it among the command groups while
 * the player is asked for a command, and it is drawn as a frame round the chosen group.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.Display2;

final class Overlay {
	int index, count;

	void handleKey(int key) {
		if (BattleConfig.phase != 2 || BattleConfig.state != 2 || this.count == 0) {
			return;
		}
		if (key == 262144 || key == 8) {
			this.index = (this.index + this.count - 1) % this.count;
		} else if (key == 524288 || key == 32) {
			this.index = (this.index + 1) % this.count;
		}
	}

	void paint(Graphics g) {
		if (BattleConfig.phase == 2 && BattleConfig.state == 2 && this.count > 0) {
			GlyphRenderer.resetClip(g);
			int w = Display2.width / this.count;
			g.setColor(0xFFE000);
			g.drawRect(w * this.index + 2, BattleConfig.baseY - 53, w - 5, Display2.fontHeight + 3);
		}
	}
}
