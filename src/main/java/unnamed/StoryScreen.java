/*
 * The offer after a lost battle: revive the hero and the spirits by SMS. Paid or not, the battle
 * then goes on to its loss; both exits clear the offer flag the battle set.
 */
package unnamed;

import engineModule.Display2;
import engineModule.MainMIDlet;
import engineModule.Scene;
import engineModule.SceneStack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class StoryScreen extends Scene implements com.xdd.ResultListener {
	private BattleScreen battle;
	private PlayerCharacter hero;

	public StoryScreen(BattleScreen battle, PlayerCharacter hero) {
		this.battle = battle;
		this.hero = hero;
	}

	public final void onPaint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Display2.width, Display2.height);
		g.setColor(0XFFFFFF);
		g.drawString("战斗失败", Display2.width >> 1, (Display2.height >> 1) - 2, 33);
		g.drawString("立即复活主角和全部精灵", Display2.width >> 1, (Display2.height >> 1) + 2, 17);
		g.drawString("复活", 2, Display2.height - 2, 36);
		g.drawString("返回", Display2.width - 2, Display2.height - 2, 40);
	}

	public final void onKeyPressed(int keyCode) {
		if (keyCode == 4096) {
			new com.xdd.GameScreen(Display.getDisplay(MainMIDlet.getMIDlet()), "010", 2, "复活", "立即复活主角和全部精灵").show(this);
		} else if (keyCode == 8192) {
			this.applyPurchase(false);
		}
	}

	public final void applyPurchase(boolean paid) {
		if (paid) {
			this.hero.applyOutcome();
			this.hero.setOutcome(1);
		}
		SceneStack.switchTo(null);
		this.battle.showResult(0);
		Options.soundOn = false;
		Display2.setCurrent(MainMIDlet.getCanvas());
	}
}
