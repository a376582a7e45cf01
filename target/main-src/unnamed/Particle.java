/*
 * One spark of a BurstEffect: a small square in the effect's colour that flies along its angle
 * (the trail kind stands still) until its life runs out. HudPanel moves and draws them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class Particle {
	private static final int[] COLORS = {0xFFFFFF, 0xFF4000, 0xFFE000, 0x40A0FF, 0x9040FF, 0x40FF80};
	int x, y, vx, vy, color, size, speed, life, age;
	boolean fade;

	/** A trail spark left where a burst particle passed; it keeps still and fades. */
	Particle(BattleScreen scene, int x, int y, int vx, int vy, int type, int size, int speed, int life, boolean fade) {
		this(x, y, vx, vy, type, size, speed, life, fade, 0, 0);
	}

	Particle(int x, int y, int vx, int vy, int type, int size, int speed, int life, boolean fade, int angle, int step) {
		this.x = x;
		this.y = y;
		this.vx = vx + TrigTable.cosScaled(angle, step);
		this.vy = vy + TrigTable.sinScaled(angle, step);
		this.color = COLORS[type % COLORS.length];
		this.size = size;
		this.speed = speed;
		this.life = life;
		this.fade = fade;
	}

	/** Moves one frame; false once the spark is spent. */
	boolean update() {
		this.x += this.vx * this.speed;
		this.y += this.vy * this.speed;
		return ++this.age <= this.life;
	}

	void paint(Graphics g) {
		g.setColor(this.fade && this.age * 2 > this.life ? (this.color >> 1) & 0x7F7F7F : this.color);
		g.fillRect(this.x, this.y, this.size, this.size);
	}
}
