/*
 * A caption strip of the battle screen (BattleScene's info and menu panels): show() puts a line
 * up for a number of frames, paint() draws it centred at its height until the time runs out.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.Display2;

final class InfoPanel {
	private String text;
	int ticks;
	private int y;

	InfoPanel(int y) {
		this.y = y;
	}

	void show(String text, int ticks) {
		this.text = text;
		this.ticks = ticks;
	}

	void paint(Graphics g) {
		if (this.ticks > 0) {
			this.ticks--;
			GlyphRenderer.resetClip(g);
			int w = Display2.font.stringWidth(this.text) + 12;
			g.setColor(0x203060);
			g.fillRect((Display2.width - w) / 2, this.y, w, Display2.fontHeight + 4);
			g.setColor(0xFFFFFF);
			g.drawString(this.text, Display2.width / 2, this.y + 2, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
