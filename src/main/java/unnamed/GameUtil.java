/*
 * Static helpers shared by the game: integer powers, absolute value, array enlargement, random
 * numbers from one shared generator, rectangle overlap tests, stepwise approach to a target value,
 * and cutting an image into 16x16 tiles. Only the random helper keeps state between calls.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;

public final class GameUtil {
   private static Random random = new Random();

   // The first argument is ignored; returns 9 raised to the exponent.
   public static final int powerOfNine(int value, int exponent) {
      if (exponent <= 0) {
         return 1;
      } else {
         // The loop multiplies by 9 exponent-1 more times, so exponent 3 gives 9*9*9 = 729;
         // exponents above 9 wrap past the int range.
         value = 9;

         for(int step = 1; step < exponent; ++step) {
            value *= 9;
         }

         return value;
      }
   }

   public static final int abs(int value) {
      return value >= 0 ? value : -value;
   }

   // Always grows by one element; the second argument is ignored.
   public static final byte[] grow(byte[] array, int extra) {
      byte[] grown;
      System.arraycopy(array, 0, grown = new byte[array.length + 1], 0, array.length);
      return grown;
   }

   // Always grows by one element; the second argument is ignored.
   public static final int[] grow(int[] array, int extra) {
      int[] grown;
      System.arraycopy(array, 0, grown = new int[array.length + 1], 0, array.length);
      return grown;
   }

   /**
    * Unlike the byte and int versions, this one grows by extra, and the new trailing slots are
    * null.
    */
   public static final String[] grow(String[] array, int extra) {
      String[] grown;
      System.arraycopy(array, 0, grown = new String[array.length + extra], 0, array.length);
      return grown;
   }

   public static final int randomBelow(int bound) {
      // A bound of 1 or less returns 0 without drawing a number.
      return bound <= 1 ? 0 : Math.abs(random.nextInt()) % bound;
   }

   public static boolean intersects(int[] first, int[] second) {
      // Each array holds left, top, right, bottom in that order.
      return intersects(first[0], first[1], first[2], first[3], second[0], second[1], second[2], second[3]);
   }

   public static boolean intersects(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
      // Bounds are inclusive, so boxes that only share an edge count as overlapping, e.g. right1 =
      // 10 and left2 = 10.
      if (left1 <= right2 && right1 >= left2 && top1 <= bottom2 && bottom1 >= top2) {
         return true;
      } else {
         return false;
      }
   }

   // Moves current a quarter of the way toward target, at least by one.
   public static short stepToward(int target, int current) {
      int value;
      if ((value = current) != target) {
         if (value < target) {
            // Subtraction binds tighter than the shift, so the step is (gap >> 2): from 0 toward
            // 10 the step is 2; a gap of 3 or less gives 1, so the target is reached without
            // overshoot.
            value += Math.max(1, target - value >> 2);
         } else {
            value -= Math.max(1, value - target >> 2);
         }
      }

      return (short)value;
   }

   /**
    * Computes exactly what stepToward computes.
    */
   public static short easeToward(int target, int current) {
      int value;
      if ((value = current) != target) {
         if (value < target) {
            value += Math.max(1, target - value >> 2);
         } else {
            value -= Math.max(1, value - target >> 2);
         }
      }

      return (short)value;
   }

   // Cuts the image into 16x16 tiles; the size arguments are ignored.
   public static Image[] splitTiles(Image image, int ignoredWidth, int ignoredHeight) {
      // A 64x32 image gives 4 columns and 2 rows, so 8 tiles; pixels beyond a multiple of 16 are
      // dropped.
      Image[] tiles = new Image[(image.getWidth() / 16) * (image.getHeight() / 16)];
      int index = 0;

      for(int count = tiles.length; index < count; ++index) {
         if (tiles[index] == null) {
            // Column is index % columns and row is index / columns, and << 4 multiplies by 16, so
            // index 5 of a 4-column sheet is cut at (16, 16).
            tiles[index] = Image.createImage(image, (index % (image.getWidth() / 16)) << 4, (index / (image.getWidth() / 16)) << 4, 16, 16, 0);
         }
      }

      return tiles;
   }
}
