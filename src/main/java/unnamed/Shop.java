/*
 * The item shop (NPC 17): it lists its goods with their prices. Up and down choose, the centre key
 * sets how many (1 to 9), and the left soft key buys them: the money is taken and the items go
 * into the bag. Too little money, or a bag that cannot take them, refuses the sale. Back closes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.Display2;

public class Shop extends ItemBar {
	private byte[] goods;
	private int[] prices;
	private int count = 1;
	private String note = "";

	public Shop(PlayerCharacter owner) {
		this(owner, new byte[]{2, 6, 10, 14, 18}, new int[]{20, 40, 60, 80, 100});
	}

	Shop(PlayerCharacter owner, byte[] goods, int[] prices) {
		this.open(owner, "/res/rfont/6", Display2.fontHeight * 10);
		this.goods = goods;
		this.prices = prices;
		this.rows = new String[goods.length];
		for (int i = 0; i < goods.length; i++) {
			this.rows[i] = item(goods[i]).getName() + " " + prices[i];
		}
		this.fit -= 2;
	}

	void paintExtras(Graphics g) {
		this.drawRows(g, true);
		int y = this.header.y + 8 + this.fit * this.rowGap;
		g.drawString("数量 " + this.count + "  金钱 " + this.helper.getMoney(), this.margin + 24, y, 20);
		g.drawString(this.note, this.margin + 24, y + this.rowGap, 20);
	}

	public final void onKeyPressed(int key) {
		if (this.moveRow(key)) {
			return;
		}
		switch (key) {
		case 16:
		case 32768:
			this.count = this.count % 9 + 1;
			break;
		case 4096:
			int cost = this.prices[this.row] * this.count;
			if (this.helper.getMoney() < cost) {
				this.note = "金钱不足！";
			} else if (!this.helper.roster().addItem(this.goods[this.row], this.count)) {
				this.note = "东西太多，你拿不下了！";
			} else {
				this.helper.setMoney(this.helper.getMoney() - cost);
				this.note = "获得" + item(this.goods[this.row]).getName() + " X" + this.count;
			}
			break;
		case 8192:
			this.close();
			break;
		}
	}
}
