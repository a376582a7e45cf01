/*
 * One of the arrows beside the command bar that show left/right choose the command. It blinks
 * while the player is asked for a command and no caption covers the menu panel; kind 1 is the
 * dimmer inner arrow.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.Display2;

final class SpriteButton {
	private InputHandler handler;
	private InfoPanel source;
	private int kind, x, y, period, shift, tick;

	SpriteButton(InputHandler handler, InfoPanel source, int kind, int x, int y, int period, int shift) {
		this.handler = handler;
		this.source = source;
		this.kind = kind;
		this.x = x;
		this.y = y;
		this.period = period;
		this.shift = shift;
	}

	void paint(Graphics g) {
		if (!this.handler.waiting() || this.source.ticks > 0) {
			return;
		}
		int d = this.x < Display2.width / 2 ? -1 : 1;
		int nx = this.x + (this.tick++ / this.period % 2) * this.shift * d;
		GlyphRenderer.resetClip(g);
		g.setColor(this.kind == 0 ? 0xFFFFFF : 0x909090);
		g.fillTriangle(nx + 9 * d, this.y + 5, nx, this.y, nx, this.y + 10);
	}
}
