/*
 * Loads a three-frame animation for an NPC kind and draws it standing on a 16-pixel tile grid. The
 * constructor picks images by kind, animate steps through a four-entry frame sequence on a delay,
 * and draw, setPosition and getBounds all place the sprite by its bottom-centre point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NpcSprite extends BaseSprite {
   private Image[] frames;
   /**
    * Indices into frames, played in order; image 0 recurs between 1 and 2, so four steps cycle
    * through three images.
    */
   private byte[] frameSequence = new byte[]{0, 1, 0, 2};
   private byte frameIndex;
   private byte lastFrame;
   /**
    * Calls left before the next step; it is reset to 3, so the sequence advances on every fourth
    * animate call.
    */
   private byte frameDelay = 3;

   /**
    * Several kinds share an image set (16, 20 and 21 use one prefix, as do 18, 22 and 23). A kind
    * not listed leaves all three slots null, so setImage receives null.
    */
   public NpcSprite(int kind) {
      this.frames = new Image[3];
      int i;
      switch (kind) {
         case 3:
            for (i = 0; i < 3; ++i) {
               this.frames[i] = ResourceLoader.loadImage("/res/fnpc/fnpc/4-" + i);
            }
            break;
         case 4:
            for (i = 0; i < 3; ++i) {
               this.frames[i] = ResourceLoader.loadImage("/res/fnpc/fnpc/6-" + i);
            }
            break;
         case 5:
            for (i = 0; i < 3; ++i) {
               this.frames[i] = ResourceLoader.loadImage("/res/fnpc/fnpc/2-" + i);
            }
            break;
         case 6:
            for (i = 0; i < 3; ++i) {
               this.frames[i] = ResourceLoader.loadImage("/res/fnpc/fnpc/5-" + i);
            }
            break;
         case 7:
            for (i = 0; i < 3; ++i) {
               this.frames[i] = ResourceLoader.loadImage("/res/fnpc/fnpc/3-" + i);
            }
            break;
         case 8:
            for (i = 0; i < 3; ++i) {
               this.frames[i] = ResourceLoader.loadImage("/res/fnpc/fnpc/1-" + i);
            }
            break;
         default:
            break;
         case 10:
            for (i = 0; i < 3; ++i) {
               this.frames[i] = ResourceLoader.loadImage("/res/fnpc/fnpc/10-" + i);
            }
            break;
         case 11:
            for (i = 0; i < 3; ++i) {
               this.frames[i] = ResourceLoader.loadImage("/res/fnpc/fnpc/11-" + i);
            }
            break;
         case 12:
            for (i = 0; i < 3; ++i) {
               this.frames[i] = ResourceLoader.loadImage("/res/fnpc/fnpc/12-" + i);
            }
            break;
         case 13:
            for (i = 0; i < 3; ++i) {
               this.frames[i] = ResourceLoader.loadImage("/res/fnpc/fnpc/14-" + i);
            }
            break;
         case 15:
            for (i = 0; i < 3; ++i) {
               this.frames[i] = ResourceLoader.loadImage("/res/fnpc/fnpc/18-" + i);
            }
            break;
         case 16:
         case 20:
         case 21:
            for (i = 0; i < 3; ++i) {
               this.frames[i] = ResourceLoader.loadImage("/res/fnpc/fnpc/19-" + i);
            }
            break;
         case 17:
            for (i = 0; i < 3; ++i) {
               this.frames[i] = ResourceLoader.loadImage("/res/fnpc/fnpc/20-" + i);
            }
            break;
         case 18:
         case 22:
         case 23:
            for (i = 0; i < 3; ++i) {
               this.frames[i] = ResourceLoader.loadImage("/res/fnpc/fnpc/21-" + i);
            }
            break;
         case 19:
            for (i = 0; i < 3; ++i) {
               this.frames[i] = ResourceLoader.loadImage("/res/fnpc/fnpc/22-" + i);
            }
            break;
         case 64:
            for (i = 0; i < 3; ++i) {
               this.frames[i] = ResourceLoader.loadImage("/res/fnpc/fnpc/23-" + i);
            }
      }

      this.setImage(this.frames[0]);
      // The highest valid index of frameSequence, so frameIndex stays in 0..3.
      this.lastFrame = 3;
   }

   public final void draw(Graphics graphics, int x, int y) {
      graphics.setClip(x, y, this.width, this.height);
      Image img = this.frames[this.frameSequence[this.frameIndex]];
      // The HCENTER|BOTTOM anchor puts the image's bottom centre at the box's bottom centre, so
      // frames of different sizes share the same foot point.
      graphics.drawImage(img, x + (this.width >> 1), y + this.height, 1 | 32);
   }

   public final void animate() {
      // Post-decrement: starting from 3 the test sees 3, 2, 1, then 0 on the fourth call, which
      // advances one step and restores the delay.
      if (this.frameDelay-- == 0) {
         this.frameDelay = 3;
         ++this.frameIndex;
         if (this.frameIndex > this.lastFrame) {
            this.frameIndex = 0;
         }
      }

   }

   public final void setPosition(int col, int row) {
      // Centres the sprite on a 16-pixel column and rests its bottom on the row's bottom edge; for
      // col 2, row 3 and a 20x24 sprite, x = 32 + 8 - 10 = 30 and y = 64 - 24 = 40.
      this.x = col * 16 + 8 - (this.width >> 1);
      this.y = (row + 1) * 16 - this.height;
   }

   public final int[] getBounds() {
      // Returns left, top, right and bottom of the 16x16 tile under the sprite's bottom centre,
      // whatever the image size.
      int[] bounds = new int[]{this.x + (this.width >> 1) - 8, this.y + this.height - 16, this.x + (this.width >> 1) + 8, this.y + this.height};
      return bounds;
   }

}
