/*
 * The battle's effect layer: hit bursts (bar), their sparks (particles), the rings they leave
 * (labels) and the target marker. update() runs them each frame and, once the HUD is up in
 * phase -1, lets the battle begin; a key hides the marker until the next command.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class HudPanel {
	Vector bar = new Vector();
	Vector particles = new Vector();
	Vector labels = new Vector();
	Vector markers;
	ItemRow[] buffs, debuffs;

	void update() {
		if (BattleConfig.phase == -1 && BattleConfig.pendingScene == null) {
			BattleConfig.pendingScene = this;
		}
		for (int i = this.bar.size() - 1; i >= 0; i--) {
			BurstEffect b = (BurstEffect) this.bar.elementAt(i);
			b.update();
			if (!b.active) {
				this.bar.removeElementAt(i);
			}
		}
		for (int i = this.particles.size() - 1; i >= 0; i--) {
			if (!((Particle) this.particles.elementAt(i)).update()) {
				this.particles.removeElementAt(i);
			}
		}
		for (int i = this.labels.size() - 1; i >= 0; i--) {
			AnimFrame f = (AnimFrame) this.labels.elementAt(i);
			f.frame += f.speed;
			if (f.frame > f.maxFrame) {
				this.labels.removeElementAt(i);
			}
		}
		if (this.markers != null && BattleConfig.phase == 2 && BattleConfig.state == 2) {
			((Marker) this.markers.elementAt(0)).active = true;
		}
	}

	void handleKey(int key) {
		if (this.markers != null && BattleConfig.state != 2) {
			((Marker) this.markers.elementAt(0)).active = false;
		}
	}

	void paint(Graphics g) {
		GlyphRenderer.resetClip(g);
		for (int i = 0; i < this.particles.size(); i++) {
			((Particle) this.particles.elementAt(i)).paint(g);
		}
		for (int i = 0; i < this.labels.size(); i++) {
			AnimFrame f = (AnimFrame) this.labels.elementAt(i);
			g.setColor(f.hp);
			g.drawArc(f.x - f.frame / 2, f.y - f.frame / 2, f.frame, f.frame, 0, 360);
		}
		for (int i = 0; i < this.bar.size(); i++) {
			BurstEffect b = (BurstEffect) this.bar.elementAt(i);
			if (b.hasLabel) {
				g.setColor(0xFFFFFF);
				g.drawString(b.label, b.x - BattleConfig.offsetX, b.y - BattleConfig.offsetY, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
	}
}
