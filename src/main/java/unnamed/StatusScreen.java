/*
 * Pause item 0: the hero's status. It lists name, level, HP, MP, experience points, money and the
 * six attributes (equipment bonuses included); the back key closes it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.Display2;

public final class StatusScreen extends ItemBar {

	public StatusScreen(PlayerCharacter owner) {
		this.open(owner, "/res/rfont/2", Display2.fontHeight * 13);
	}

	void paintExtras(Graphics g) {
		PlayerCharacter p = this.helper;
		this.rows = new String[]{p.getName(), "等级 " + p.getLevel(), "生命 " + p.getHp() + "/" + p.getMaxHp(),
				"法力 " + p.getMp() + "/" + p.getMaxMp(), "经验 " + p.points, "金钱 " + p.getMoney(),
				"力量 " + p.getStrength(), "体力 " + p.getVitality(), "敏捷 " + p.getAgility(),
				"智力 " + p.getWisdom(), "魔力 " + p.getMagic(), "技巧 " + p.getSkill()};
		this.drawRows(g, false);
	}

	public final void onKeyPressed(int key) {
		if (key == 8192) {
			this.close();
		}
	}
}
