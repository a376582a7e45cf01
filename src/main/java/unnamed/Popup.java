/*
 * A box of battle text pushed over the battle. A message box closes by itself after its frames
 * or on a key; the boxes below the top one wait. The result box lists the result lines ("-1" entries) and, on a key, hands the
 * rewards to the hero ("1000" exp, "2000" an item, "3000" gems), marks the battle won when exp
 * was given, and ends the battle (phase 6).
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engineModule.Display2;
import engineModule.Scene;
import engineModule.SceneStack;

final class Popup extends Scene {
	private static Vector open = new Vector();
	private String[] entries;
	private Fighter fighter;
	private int x, y, w, h, color, frames, tick;

	Popup(String text, int x, int y, int w, int h, int color, int frames) {
		this(new String[] {"-1", text}, null, x, y, w, h, color);
		this.frames = frames;
	}

	Popup(String[] entries, Fighter fighter, int x, int y, int w, int h, int color) {
		this.entries = entries;
		this.fighter = fighter;
		this.x = x;
		this.y = y;
		this.w = w - 2 * x;
		this.h = Math.min(h, Display2.height - y - 2);
		this.color = color;
	}

	public final void onShow() {
		open.addElement(this);
	}

	public final void onHide() {
		open.removeElement(this);
	}

	/** A message box closes on time only while it is the top box, as closing pops the top scene. */
	public final void onUpdate() {
		if (this.fighter == null && ++this.tick > this.frames && !open.isEmpty() && open.lastElement() == this) {
			SceneStack.pushScene(null);
		}
	}

	public final void onPaint(Graphics g) {
		GlyphRenderer.resetClip(g);
		g.setColor(0xF0E6C8);
		g.fillRect(this.x, this.y, this.w, this.h);
		g.setColor(this.color);
		g.drawRect(this.x, this.y, this.w - 1, this.h - 1);
		int line = 0;
		for (int i = 0; i < this.entries.length; i += 2) {
			if (this.entries[i].equals("-1")) {
				g.drawString(plain(this.entries[i + 1]), this.x + 6, this.y + 4 + line++ * (Display2.fontHeight + 2), Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/** The text without its "$rrggbb ... y" colour marks. */
	private static String plain(String s) {
		int i = s.indexOf('$');
		if (i < 0 || i + 7 > s.length()) {
			return s;
		}
		int j = s.indexOf('y', i + 7);
		return s.substring(0, i) + s.substring(i + 7, j < 0 ? s.length() : j) + (j < 0 ? "" : plain(s.substring(j + 1)));
	}

	public final void onKeyPressed(int key) {
		if (this.fighter == null) {
			SceneStack.pushScene(null);
			return;
		}
		PlayerCharacter hero = this.fighter.character;
		hero.battleResult = 0;
		for (int i = 0; i < this.entries.length; i += 2) {
			int code = Integer.parseInt(this.entries[i]);
			int value = code == -1 ? 0 : Integer.parseInt(this.entries[i + 1]);
			if (code == 1000) {
				hero.gainPoints(value);
				for (int u = 0; u < hero.getUnits().length; u++) {
					hero.getUnits()[u].setExp(hero.getUnits()[u].getExp() + value);
				}
				hero.battleResult = 1;
			} else if (code == 2000) {
				hero.roster().addItem(value, 1);
			} else if (code == 3000) {
				hero.setMoney(hero.getMoney() + value);
			}
		}
		BattleConfig.phase = 6;
		SceneStack.pushScene(null);
		open.removeAllElements();
	}
}
