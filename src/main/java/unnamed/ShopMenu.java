/*
 * Runs a purchase screen that lists eight fixed entries, keeps a saved flag per entry for what has
 * been bought, and applies the chosen entry's effect to the player. onShow builds the panel, icons
 * and pointers. onPaint draws seven rows from topIndex with a highlight at selectedRow.
 * onKeyPressed moves the selection, opens a GameScreen for an unbought entry, or leaves.
 * applyPurchase reads the same selectedRow + topIndex sum, so the selection must not change while
 * the GameScreen is open.
 */
package unnamed;

import engineModule.Display2;
import engineModule.MainMIDlet;
import engineModule.Scene;
import engineModule.SceneStack;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.xdd.GameScreen;
import com.xdd.ResultListener;

public final class ShopMenu extends Scene implements ResultListener {
   private PlayerCharacter game;
   private ShopPanel panel;
   private FollowingSprite pointer;
   private Cursor cursor;
   private Image coinIcon;
   private Image glowIcon;
   private Image spiritIcon;
   private Image moveIcon;
   private boolean showingBought;
   private Display display;
   private int selectedRow;
   private int topIndex;
   /**
    * Each row is {code, name, description}; all three go to GameScreen, and the name is what
    * onPaint lists.
    */
   private final String[][] itemNames;
   /**
    * One flag per entry, 1 meaning bought, persisted under "getitem"; applyPurchase sets it only
    * for entries 6 and 7.
    */
   private byte[] purchased;

   public ShopMenu(PlayerCharacter game) {
      this.itemNames = new String[][]{{"001", "\u589e\u52a0\u91d1\u5e01", "\u7acb\u5373\u589e\u52a0\u5b9d\u77f35000\u4e2a"}, {"002", "\u63d0\u5347\u7b49\u7ea7", "\u7acb\u5373\u63d0\u5347\u4e3b\u89d2\u7b49\u7ea7\u4e00\u7ea7"}, {"003", "\u7cbe\u7075\u7ecf\u9a8c", "\u7acb\u5373\u589e\u52a0\u643a\u5e26\u7cbe\u7075\u7ecf\u9a8c100"}, {"004", "\u83b7\u5f97\u5973\u738b", "\u7acb\u5373\u83b7\u5f97\u4e00\u4e2a\u5973\u738b\u7cbe\u7075\uff08\u8bf7\u6ce8\u610f\u60a8\u7684\u7cbe\u7075\u643a\u5e26\u4e0a\u9650\uff09"}, {"005", "\u7279\u6b8a\u9053\u5177", "\u7acb\u5373\u968f\u673a\u83b7\u5f97\u7279\u6b8a\u9053\u5177\u82e5\u5e72\u4e2a"}, {"006", "\u7cbe\u7075\u548f\u5531", "\u7acb\u5373\u83b7\u5f97\u4e00\u4e2a\u767e\u5206\u4e4b\u767e\u6355\u83b7\u5377\u8f74"}, {"007", "\u6025\u901f\u79fb\u52a8", "\u7acb\u5373\u5c06\u4e3b\u89d2\u79fb\u52a8\u901f\u5ea6\u63d0\u5347\u81f3\u4e24\u500d\uff08\u8be5\u5546\u54c1\u8d2d\u4e70\u540e\u6c38\u4e45\u6709\u6548\uff09"}, {"008", "\u7cbe\u7075\u4e0a\u9650", "\u589e\u52a0\u53ef\u643a\u5e26\u7cbe\u7075\u4e66\u6570\u91cf\u4e3a\u516b\u4e2a\uff08\u8be5\u5546\u54c1\u8d2d\u4e70\u540e\u6c38\u4e45\u6709\u6548\uff09"}};
      this.purchased = new byte[this.itemNames.length];
      this.game = game;
      // The saved array replaces the zeroed default only when a record exists, so a first run
      // starts with nothing bought.
      if (Settings.exists("getitem")) {
         this.purchased = Settings.load("getitem", this.purchased, 1);
      }

      // Options.soundOn stays true while the scene runs and is cleared by the exit key.
      Options.soundOn = true;
   }

   public final void onShow() {
      try {
         this.panel = new ShopPanel(this, 20, 56, Display2.width - 40, 224);
         // The pointer starts at the first row's y plus 12 and moves 24 per row, keeping pace with
         // the highlight.
         this.pointer = new FollowingSprite(this, this.panel.getX() + this.panel.getWidth() - 6 - 42, this.panel.getY() + 32 + 12);
         this.coinIcon = Image.createImage("/res/part/yf.png");
         this.glowIcon = Image.createImage("/res/rfont/99.png");
         this.spiritIcon = Image.createImage("/res/rfont/24.png");
         this.moveIcon = Image.createImage("/res/rfont/7.png");
         this.cursor = new Cursor(this.panel.getX() + this.panel.getWidth() - 6 - 10, this.panel.getY() + 32, this.panel.getHeight() - 32 * 2);
         this.display = Display.getDisplay(MainMIDlet.getMIDlet());
      } catch (Exception e) {
      }
   }

   public final void onPaint(Graphics graphics) {
      this.panel.paint(graphics);
      int x = this.panel.getX() + 4;
      int y = this.panel.getY() + 10;
      graphics.drawImage(this.coinIcon, x, y, 32 | 4);
      graphics.drawImage(this.glowIcon, x + (this.coinIcon.getWidth() >> 1) - 2, y - (this.coinIcon.getHeight() >> 1) - 2, 1 | 2);
      if (!this.showingBought) {
         this.cursor.paint(graphics);
         x = this.panel.getX() + (this.panel.getWidth() >> 1);
         y = this.panel.getY() + 32;
         graphics.setColor(0XEA9944);
         // Rows are 24 pixels apart, so the 128-pixel bar sits under row selectedRow.
         graphics.fillRect(x - 64, y + this.selectedRow * 24, 128, Display2.fontHeight);
         graphics.setColor(0X81280F);
         int row = 0;

         while(true) {
            // Exactly seven rows are drawn; with eight entries topIndex is only ever 0 or 1, so
            // row + topIndex stays within itemNames.
            if (row >= 7) {
               this.pointer.draw(graphics);
               break;
            }

            graphics.drawString(this.itemNames[row + this.topIndex][1], x, y + row * 24, 16 | 1);
            ++row;
         }
      } else {
         x = this.panel.getX() + (this.panel.getWidth() >> 1);
         y = this.panel.getY() + (this.panel.getHeight() >> 1);
         graphics.setColor(0X81280F);
         // Both lines share one y: the first hangs above it by its bottom edge, the second below
         // it by its top edge, so together they straddle the panel centre.
         graphics.drawString("\u8be5\u5546\u54c1\u5df2\u7ecf\u6fc0\u6d3b", x, y, 32 | 1);
         graphics.drawString("\u65e0\u9700\u518d\u6b21\u8d2d\u4e70", x, y, 16 | 1);
      }

      graphics.drawImage(this.coinIcon, 5, Display2.height - 3, 32 | 4);
      graphics.drawImage(this.spiritIcon, 5 + (this.coinIcon.getWidth() >> 1), Display2.height - 4 - (this.coinIcon.getHeight() >> 1), 1 | 2);
      graphics.drawImage(this.coinIcon, Display2.width - 5, Display2.height - 3, 32 | 8);
      graphics.drawImage(this.moveIcon, Display2.width - (this.coinIcon.getWidth() >> 1) - 5, Display2.height - 4 - (this.coinIcon.getHeight() >> 1), 1 | 2);
   }

   public final void onKeyPressed(int keyCode) {
      // While the bought notice is up, only codes 16, 4096, 8192 and 32768 close it, and none of
      // them acts on the list.
      if (this.showingBought) {
         switch(keyCode) {
         case 16:
         case 4096:
         case 8192:
         case 32768:
            this.showingBought = false;
            break;
         default:
            return;
         }
      } else {
         switch(keyCode) {
         case 2:
         case 65536:
            // The highlight moves first; only at the top row does the list scroll, and at entry 0
            // nothing changes.
            if (this.selectedRow > 0) {
               --this.selectedRow;
               this.pointer.setTargetY(this.pointer.getTargetY() - 24);
            } else if (this.topIndex > 0) {
               --this.topIndex;
            }

            // length - 7 is 1 here, the largest topIndex the list allows.
            this.cursor.update(this.itemNames.length - 7, this.topIndex);
            break;
         case 128:
         case 131072:
            if (this.selectedRow < 6) {
               ++this.selectedRow;
               this.pointer.setTargetY(this.pointer.getTargetY() + 24);
            } else if (this.topIndex + this.selectedRow < this.itemNames.length - 1) {
               ++this.topIndex;
            }

            this.cursor.update(this.itemNames.length - 7, this.topIndex);
            break;
         case 16:
         case 4096:
         case 32768:
            // An entry already bought is not offered again: 6 and 7 show the notice, while 0 to 5
            // simply return.
            if (this.purchased[this.selectedRow + this.topIndex] == 1) {
               switch(this.selectedRow + this.topIndex) {
               case 0:
               case 1:
               case 2:
               case 3:
               case 4:
               case 5:
                  return;
               case 6:
                  this.showingBought = true;
                  return;
               case 7:
                  this.showingBought = true;
                  return;
               }

               return;
            }

            (new GameScreen(this.display, this.itemNames[this.selectedRow + this.topIndex][0], 2, this.itemNames[this.selectedRow + this.topIndex][1], this.itemNames[this.selectedRow + this.topIndex][2])).show(this);
            return;
         case 8192:
            // Leaving nulls the fields onPaint reads, so onShow must run again before this scene
            // paints.
            Options.soundOn = false;
            SceneStack.pushScene((Scene)null);
            this.panel = null;
            this.pointer = null;
            this.coinIcon = null;
            this.glowIcon = null;
            this.spiritIcon = null;
            this.moveIcon = null;
            this.display = null;
            System.gc();
         }
      }

   }

   /**
    * When confirmed is true, applies the effect of entry selectedRow + topIndex and saves the
    * flags; in every case the main canvas is made current again.
    */
   public final void applyPurchase(boolean confirmed) {
      if (confirmed) {
         byte itemId;
         Roster roster;
         switch(this.selectedRow + this.topIndex) {
         case 0:
            this.game.addMoneyBonus(5000);
            break;
         case 1:
            this.game.gainPoints(101);
            break;
         case 2:
            for(int i = 0; i < this.game.roster().size(); ++i) {
               this.game.roster().member(i).setExp(101);
            }
            break;
         case 3:
            byte[] jobs = new byte[]{2, 3, 4, 5, 6, 7, 8};
            roster = this.game.roster();
            // Math.abs of nextInt % 7 gives 0..6; for example, nextInt -10 gives -3, abs 3, so
            // member id 5 is added.
            itemId = jobs[Math.abs((new Random(System.currentTimeMillis())).nextInt() % jobs.length)];
            roster.addMember(itemId);
            break;
         case 4:
            Random random = new Random(System.currentTimeMillis());
            byte[] skills = new byte[]{27, 28, 29, 30, 31, 32, 33, 34, 22, 65, 57, 48};
            itemId = skills[Math.abs(random.nextInt() % skills.length)];
            // The count is 1 to 3: 1 plus the absolute value of nextInt % 3.
            this.game.roster().addItem(itemId, 1 + Math.abs(random.nextInt() % 3));
            break;
         case 5:
            this.game.roster().addItem(73, 1);
            break;
         case 6:
            this.game.setMode(8);
            // Entries 6 and 7 also persist their effect under their own keys and are the only ones
            // marked bought, so only they are blocked later.
            Settings.save("movespeed", this.game.getMode(), 1);
            this.purchased[6] = 1;
            break;
         case 7:
            Globals.fairyMax = (byte)8;
            Settings.save("fairymax", Globals.fairyMax, 1);
            this.purchased[7] = 1;
         }

         Settings.save("getitem", this.purchased, 1);
      }

      Display2.setCurrent(MainMIDlet.getCanvas());
   }
}
