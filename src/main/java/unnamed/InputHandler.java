/*
 * Tells the battle's widgets whether the player is being asked for a command (phase 2, state 2)
 * and draws the soft-key prompt while it is so.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.Display2;

final class InputHandler {
	BattleScreen screen;

	InputHandler(BattleScreen screen) {
		this.screen = screen;
	}

	boolean waiting() {
		return BattleConfig.phase == 2 && BattleConfig.state == 2 && this.screen.game != null;
	}

	void paint(Graphics g) {
		if (this.waiting()) {
			GlyphRenderer.resetClip(g);
			g.setColor(0xFFFFFF);
			g.drawString("确定", 2, Display2.height - 2, Graphics.BOTTOM | Graphics.LEFT);
		}
	}
}
