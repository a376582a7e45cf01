/*
 * Draws and drives a pop-up menu scene: a framed panel, a row of item slots with a blinking
 * selection frame, an eased pointer, a scrolling text ticker and helpers for labeled images and
 * slot layouts. open has to run before painting, since it creates the header Panel whose drawFrame
 * gates each onPaint and sets the panel height that row fitting reads. Screens keep text lines in
 * rows with row as the cursor, move it with moveRow and draw it with drawRows, while listItems and
 * cardRows fill rows from the helper's roster or a card. pickUnit pushes a UnitListScreen that
 * writes its result into the shared pick array. close clears the header's open flag, and onUpdate
 * leaves the scene once the panel's progress has run down.
 */
package unnamed;

import engineModule.Display2;
import engineModule.Scene;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemBar extends Scene {
   String[] fontPaths = new String[]{
      "/res/bfont/1",
      "/res/bfont/14",
      "/res/bfont/12",
      "/res/bfont/13",
      "/res/part/water",
      "/res/part/ice",
      "/res/part/thunder",
      "/res/part/light",
      "/res/part/dark",
      "/res/bfont/29",
      "/res/part/fire"
   };
   PlayerCharacter helper;
   String[] numPaths = new String[]{"/res/part/num"};
   String[] iconPaths;
   String[] itemImagePaths;
   Image barImage;
   byte itemWidth = 55;
   byte itemHeight = 26;
   byte spacing;
   byte iconOffsetX;
   byte iconOffsetY;
   byte lastIndex;
   byte maxCount;
   byte flag;
   int spareX;
   int spareY;
   int margin = 4;
   int screenWidth;
   int screenHeight;
   int halfWidth;
   int frame;
   int innerWidth;
   int offsetX;
   int offsetY;
   byte step;
   Panel header;
   Panel footer;
   Panel overlay;
   int barHeight;
   int extent;
   byte labelGap;
   byte lineHeight;
   byte boxHeight;
   byte iconSize;
   byte textHeight;
   String emptyLabel;
   byte selected;
   byte itemCount;
   int cursorX;
   int cursorY;
   int drawX;
   int drawY;
   int centerX;
   int labelY;
   short scrollOffset;
   byte blinkCounter;
   byte charSpacing;
   byte rowGap;
   boolean dirty;
   private byte visibleCount;
   private byte clipInset;
   private byte clipHeight;

   public ItemBar() {
      this.screenWidth = Display2.width;
      this.screenHeight = Display2.height;
      this.halfWidth = Display2.width >> 1;
      this.innerWidth = this.screenWidth - this.margin * 3;
      this.spacing = 23;
      this.iconOffsetX = 10;
      this.iconOffsetY = 6;
      this.clipInset = 39;
      this.clipHeight = 34;
      this.labelGap = (byte) Display2.gap;
      this.lineHeight = (byte) Display2.fontHeight;
      this.boxHeight = 16;
      this.iconSize = 8;
      this.textHeight = 11;
      this.emptyLabel = "无";
      this.charSpacing = (byte) Display2.gap;
      this.rowGap = (byte) Display2.fontHeight;
      this.iconPaths = new String[]{"/res/part/9G", "/res/part/9GT", "/res/part/yf", "/res/part/bf", "/res/part/m", "/res/part/xia", "/res/part/0", "/res/part/2"};
      ResourceLoader.preload(this.iconPaths);
      this.centerX = this.margin + 2 + (this.itemWidth >> 1);
      this.labelY = (this.screenHeight + this.barHeight >> 1) + 18 - (this.itemHeight >> 1);
      // Tile count for drawScrollingText, from the width of the end-cap image at iconPaths[6]: a
      // 240-pixel screen and a 40-pixel cap give (240 - 80) / 40 + 1 = 5, and that loop draws
      // tiles 5 down to 0.
      this.visibleCount = (byte)((Display2.width - (ResourceLoader.loadImage(this.iconPaths[6]).getWidth() << 1))
         / ResourceLoader.loadImage(this.iconPaths[6]).getWidth()
         + 1);
   }

   public final void onPaint(Graphics g) {
      // When header.drawFrame returns true, nothing else is painted this frame.
      if (!this.header.drawFrame(g, this.barHeight, this.boxHeight)) {
         g.setColor(8464399);
         g.drawImage(ResourceLoader.loadImage(this.iconPaths[2]), 2 + this.margin, 8 + (this.screenHeight - this.barHeight >> 1), 36);
         g.drawImage(
            this.barImage, 2 + this.margin + this.iconOffsetX, 8 + (this.screenHeight - this.barHeight >> 1) - this.iconOffsetY, 36
         );

         // Runs to itemCount inclusive, so itemCount + 1 slots are drawn, each reading
         // itemImagePaths[i]; with itemCount 5 the break below stops after slot 0.
         for (int i = 0; i <= this.itemCount; i++) {
            // slot position shifts for particular item counts
            int pad = 0;
            if (i == this.itemCount && i != 3) {
               pad = 1;
            }

            if (i == this.itemCount && this.itemCount == 1) {
               pad = 2;
            }

            if (i == 0 && this.itemCount == 5) {
               pad = 3;
            } else if (i == 1 && this.itemCount == 5) {
               break;
            }

            // Slots sit itemWidth + 2 = 57 pixels apart from margin + 2 = 6: with itemCount 2,
            // slots 0 and 1 land at 6 and 63, and the last slot, padded by 1, at 6 + 3 * 57 = 177.
            int x = 2 + this.margin + (i + pad) * (this.itemWidth + 2);
            int y = (this.screenHeight + this.barHeight >> 1) + 18;
            if (i == this.selected) {
               this.cursorX = x + (this.itemWidth >> 1);
               this.cursorY = y - (this.itemHeight >> 1);
               // blinkCounter drops by one per frame and the highlighted frame shows when it is a
               // non-negative multiple of 4, so from 8 it highlights at 8, 4 and 0, then holds at
               // 0; a negative value keeps the plain frame and keeps falling, and as a byte it
               // wraps from -128 to 127.
               if (this.blinkCounter < 0 || this.blinkCounter % 4 != 0) {
                  g.drawImage(ResourceLoader.loadImage(this.iconPaths[2]), x, y, 36);
                  this.blinkCounter--;
               } else {
                  g.drawImage(ResourceLoader.loadImage(this.iconPaths[3]), x, y, 36);
                  if (this.blinkCounter > 0) {
                     this.blinkCounter--;
                  }
               }
            } else {
               g.drawImage(ResourceLoader.loadImage(this.iconPaths[2]), x, y, 36);
            }

            g.drawImage(ResourceLoader.loadImage(this.itemImagePaths[i]), x + this.iconOffsetX, y - this.iconOffsetY, 36);
         }

         this.paintExtras(g);
      }
   }

   void drawCursor(Graphics g, int targetX, int targetY) {
      // drawX and drawY keep the last drawn position between calls, so GameUtil.easeToward moves
      // the pointer toward the target over several frames.
      this.drawX = GameUtil.easeToward(targetX, this.drawX);
      this.drawY = GameUtil.easeToward(targetY, this.drawY);
      g.drawImage(ResourceLoader.loadImage(this.iconPaths[4]), this.drawX, this.drawY, 36);
   }

   final void drawLabeledImage(Graphics g, Image image, String label, int x, int y, int col, int subX) {
      g.drawImage(image, x, y, 0);
      // Both branches push the label down by half the absolute height difference plus subX; a
      // 20-pixel image with a 12-pixel font puts it 4 pixels below the image top.
      if (image.getHeight() >= Display2.fontHeight) {
         g.drawString(label, x + image.getWidth() + this.labelGap + col, y + subX + (image.getHeight() - Display2.fontHeight >> 1), 0);
      } else {
         g.drawString(label, x + image.getWidth() + this.labelGap + col, y + subX + (Display2.fontHeight - image.getHeight() >> 1), 0);
      }
   }

   final void drawImagePair(Graphics g, Image img1, Image img2, int x, int y, int pad1, int pad2) {
      g.drawImage(img1, x, y, 0);
      // The second image starts labelGap + pad1 past the first one's right edge, one pixel lower.
      g.drawImage(img2, x + img1.getWidth() + this.labelGap + pad1, y + 1, 0);
   }

   final void drawItemSlot(Graphics g, Image bg, Image icon, String label, int x, int y, int mode, int col, Image icon2) {
      g.drawImage(bg, x, y, 0);
      // Modes below 5 draw through GlyphRenderer.drawText, and mode 5 draws the icon or emptyLabel. Higher
      // modes draw only bg.
      if (mode < 5) {
         GlyphRenderer.drawText(g, icon, x + bg.getWidth() + this.labelGap + col + this.iconSize, y + 2, this.iconSize, this.textHeight, mode, label);
         if (icon2 != null) {
            g.drawImage(icon2, x + bg.getWidth() + (this.labelGap << 2), y, 0);
         }
      }

      if (mode == 5) {
         if (icon != null) {
            // The 15 by 15 clip right of bg lets col slide the icon within a fixed window;
            // resetClip must follow or later drawing stays clipped.
            g.setClip(x + bg.getWidth() + this.labelGap, y, 15, 15);
            g.drawImage(icon, x + bg.getWidth() + this.labelGap + col, y, 0);
            GlyphRenderer.resetClip(g);
         } else {
            g.drawString(this.emptyLabel, x + bg.getWidth() + this.labelGap + col, y, 0);
         }
      }
   }

   final void drawScrollingText(Graphics g, String text) {
      // Left cap at x -19, tiles every clipInset pixels from x 20, then the right cap through
      // ResourceLoader.drawFrame, all bottom-aligned to the screen's bottom edge.
      g.drawImage(ResourceLoader.loadImage(this.iconPaths[6]), -19, this.screenHeight, 36);

      for (int i = this.visibleCount; i >= 0; i--) {
         g.drawImage(ResourceLoader.loadImage(this.iconPaths[7]), i * this.clipInset + 20, this.screenHeight, 36);
      }

      ResourceLoader.drawFrame(g, ResourceLoader.loadImage(this.iconPaths[6]), this.screenWidth + 20, this.screenHeight, 0, 1, 40, 1);
      // Clips to the band between the caps, clipInset in from each side and clipHeight tall.
      g.setClip(
         this.clipInset,
         this.screenHeight - this.clipHeight,
         this.screenWidth - (this.clipInset << 1),
         this.clipHeight
      );
      int len = text.length();

      for (int i = 0; i < len; i++) {
         // Text starts clipInset left of screen center and moves left by scrollOffset; the range
         // test skips characters outside the band.
         int charX = (this.screenWidth >> 1) - this.clipInset - this.scrollOffset + i * this.charSpacing;
         if (charX >= this.clipInset && charX <= this.screenWidth - this.clipInset) {
            g.drawChar(text.charAt(i), charX, this.screenHeight - 7, 36);
         }
      }

      // Advances 2 pixels per call until the whole text has crossed the band: charSpacing 12, 10
      // characters and a 240 screen give a limit of 120 + 162 = 282, reached after 141 calls, then
      // it restarts at 0.
      if (this.scrollOffset < this.charSpacing * len + this.screenWidth - (this.clipInset << 1)) {
         this.scrollOffset += 2;
      } else {
         this.scrollOffset = 0;
      }

      GlyphRenderer.resetClip(g);
   }

   void drawBar(Graphics g, int x, int y, int w, int h) {
      g.setColor(8464399);
      // A 3-pixel-wide strip whose length is w - 39, with the image at iconPaths[5] placed from x
      // and h.
      g.fillRect(x - 18, y + 16, 3, w - 39);
      g.drawImage(ResourceLoader.loadImage(this.iconPaths[5]), x - 24, 12 + h, 0);
   }

   static int computeSize(int mode, int pad, int type) {
      byte result = 0;
      if (type == 0) {
         // + binds tighter than ==, so this tests whether mode / 2 + mode % 2 is zero; rows is
         // mode halved and rounded up, with 0 becoming 1, so mode 5 gives 3.
         int rows = mode == 1 ? 1 : (mode / 2 + mode % 2 == 0 ? 1 : mode / 2 + mode % 2);
         // 24 / rows never exceeds 24, so half always ends at 24 and the result is 48 + (pad + 3)
         // * rows; mode 5 with pad 2 gives 63.
         int half = 24 / rows;
         if (half < 24) {
            half = 24;
         }

         return (half << 1) + (pad + 3) * rows;
      } else if (type == 1) {
         int rows = mode == 0 ? 1 : mode;
         // half is 32 over rows but at least 16: mode 1, pad 0 gives 64 + 3 = 67 and mode 3, pad 0
         // gives 32 + 9 = 41; any type but 0 or 1 returns 0.
         int half = 32 / rows;
         if (half < 16) {
            half = 16;
         }

         return (half << 1) + (pad + 3) * rows;
      } else {
         return result;
      }
   }

   /**
    * Empty here; onPaint calls it last, only on frames the header does not take over, so an
    * override draws on top of the slots.
    */
   void paintExtras(Graphics g) {
   }

   /** The lines a screen lists in its panel, and the line under the cursor. */
   String[] rows = new String[0];
   byte row;
   /**
    * Rows that fit in the panel, set by open.
    */
   int fit;
   /** Filled by UnitListScreen: [0] 2 after a pick, [1] the row (0 the hero, n unit n-1). */
   int[] pick = new int[2];

   /** Sets a screen up: its owner, its pause-menu image as title and the panel height. */
   final void open(PlayerCharacter owner, String title, int height) {
      this.helper = owner;
      // A new header Panel on each call; onPaint, drawRows, close and onUpdate all read header, so
      // open comes first.
      this.header = new Panel(null, null, 4, this.screenWidth - 12);
      this.barHeight = height;
      // A height of 100 with rowGap 16 gives 100 / 16 - 1 = 5 rows.
      this.fit = height / this.rowGap - 1;
      this.barImage = ResourceLoader.loadImage(title);
      // The title image also becomes slot 0's image in onPaint.
      this.itemImagePaths = new String[]{title};
   }

   /** Lists as many rows as fit from the panel top, scrolled to keep the cursor (if shown) in view. */
   final void drawRows(Graphics g, boolean cursor) {
      int y = this.header.y + 8;
      // Scrolls only once the cursor passes the last visible row, keeping it at the bottom: fit 5
      // and row 7 give top 3, so rows 3 to 7 show.
      int top = this.row < this.fit ? 0 : this.row - this.fit + 1;
      g.setColor(8464399);
      for (int i = top; i < this.rows.length && i < top + this.fit; i++) {
         g.drawString(this.rows[i], this.margin + 24, y + (i - top) * this.rowGap, 20);
      }

      if (cursor && this.rows.length > 0) {
         // One row lower than the text top because drawCursor anchors its image by the bottom
         // edge.
         this.drawCursor(g, this.margin + 4, y + (this.row - top + 1) * this.rowGap);
      }
   }

   /** Up and down move the cursor with wrap-around; false for any other key. */
   final boolean moveRow(int key) {
      int n = this.rows.length;
      if (n > 0 && (key == 2 || key == 65536)) {
         // Adding n - 1 wraps upward from the first row to the last: with 4 rows, row 0 goes to 3.
         // With no rows every key returns false.
         this.row = (byte)((this.row + n - 1) % n);
      } else if (n > 0 && (key == 128 || key == 131072)) {
         this.row = (byte)((this.row + 1) % n);
      } else {
         return false;
      }

      return true;
   }

   /** Opens the hero/unit picker over this screen; onUpdate then sees the pick. */
   final void pickUnit() {
      // Clearing pick[0] first lets onUpdate tell a fresh pick, which sets 2, from an old one;
      // UnitListScreen gets this same array and writes into it.
      this.pick[0] = 0;
      SceneStack.pushScene(new UnitListScreen(ResourceLoader.loadImage(this.iconPaths[4]), ResourceLoader.loadImage(this.iconPaths[5]), this.helper, this.pick, this.screenWidth - 40, this.screenHeight >> 1));
   }

   /** The definition of item id with all its values. */
   static CardItem item(int id) {
      // Builds a new CardItem on every call.
      return new CardItem((byte) CardItem.SIZE, (byte) id);
   }

   /** Lists the bag's items as "name xcount"; defs gets their definitions. */
   final CardItem[] listItems() {
      Roster r = this.helper.roster();
      // defs and rows share indexes, so rows[i] names defs[i]; an empty bag gives two empty
      // arrays, and row is left as it was.
      CardItem[] defs = new CardItem[r.getItems().size()];
      this.rows = new String[defs.length];
      for (int i = 0; i < defs.length; i++) {
         defs[i] = item(r.getItemId(i));
         this.rows[i] = defs[i].getName() + " x" + r.getItemCount(i);
      }

      return defs;
   }

   /** A card as lines: name, level, HP, MP, attack and experience. */
   static String[] cardRows(Card c) {
      return new String[]{c.getName(), "等级 " + c.getLevel(), "生命 " + c.getHp() + "/" + c.getMaxHp(), "法力 " + c.getMp() + "/" + c.getMaxMp(), "攻击 " + c.getAttack(), "经验 " + c.getExp()};
   }

   /** Starts the panel's closing; onUpdate leaves once it has shrunk. */
   final void close() {
      this.header.open = false;
   }

   public void onUpdate() {
      // Waiting for progress to reach 0 as well as open being false lets the closing animation
      // finish before SceneStack.switchTo(null) runs.
      if (!this.header.open && this.header.progress <= 0) {
         SceneStack.switchTo((Scene) null);
      }
   }
}
