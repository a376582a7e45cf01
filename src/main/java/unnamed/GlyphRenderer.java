/*
 * Static drawing helpers: wrapping text into lines of limited width, paging and gradually
 * revealing a text box with inline color codes, drawing characters cut from a glyph strip image,
 * and resetting the clip to the full Display2 size. Small integer helpers cover rectangle overlap,
 * random offsets and scaling. drawText keeps its page and reveal progress in static fields that
 * reset whenever the text passed in differs from the last call, so it serves one text box at a
 * time.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.Display2;

public final class GlyphRenderer {

  public GlyphRenderer() {
  }

  /**
   * Splits text into lines whose summed charWidth stays within maxWidth, breaking at '\n', which
   * is dropped, or at the character that would overflow, which starts the next line. '$' plus its
   * next six characters, and 'Y', are copied without counting width. Null text gives null.
   * Example: with 10-pixel characters and maxWidth 25, "abc" adds a and b (20), then c reaches 30,
   * so "ab" is emitted and "c" becomes the last line.
   */
  public static Vector wrapText(Font font, String text, int maxWidth) {
    if (text == null) {
      return null;

    }
    Vector items = new Vector();
    char[] chars = text.toCharArray();
    int lineWidth = 0;
    StringBuffer current = new StringBuffer();

    for (int i = 0; i < chars.length; i++) {
      char ch = chars[i];
      if (ch == '$') {
        for (int k = 0; k < 7; k++) {
          current.append(chars[i + k]);
        }
        i += 7;
      } else if (ch == 'Y') {
        current.append(chars[i++]);
      }
      // the index may have moved past a color code or marker
      if (i >= chars.length) {
        break;
      }
      ch = chars[i];
      lineWidth += font.charWidth(ch);
      if (lineWidth > maxWidth || ch == '\n') {
        items.addElement(current.toString());
        current = new StringBuffer();
        lineWidth = font.charWidth(ch);
        if (ch != '\n') {
          current.append(ch);
        }
      } else {
        current.append(ch);
      }
    }
    if (current.length() > 0) {
      items.addElement(current.toString());
    }

    return items;
  }

  public static int cjkCharWidth = Font.getFont(Font.FACE_SYSTEM,
      Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth('\u6211');
  private static int englishCharWidth = Font.getFont(Font.FACE_SYSTEM,
      Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth('W');
  private static int lineHeight = Font.getFont(Font.FACE_SYSTEM,
      Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
  public static int pageIndex = 0;
  public static int pageCount = 0;
  public static int charOffset = 0;
  private static int[][] colors =  {{198, 233, 249}, {24, 48, 90}, {57, 85, 173}, {24, 48, 90}};
  public static boolean atEnd = false;
  private static String text = " ";
  private static Vector lines;
  private static int lineEnd;
  private static int lastPage;
  private static int frameCounter = 0;
  private static boolean flagL = false;
  public static boolean scrolling = false;
  private static int scrollDelay = 1;
  private static Random random = new Random();

  public static void drawText(Graphics g, int x, int y, int maxWidth,
                              int maxHeight, String newText, int color) {
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                             Font.SIZE_SMALL);
    if (!text.equals(newText)) {
      pageIndex = 0;
      lastPage = 0;
      text = newText;
      lines = null;
      // Text is wrapped 20 pixels narrower than the box.
      lines = wrapText(font, text, maxWidth - 20);
      // pageCount rounds up. With a box 45 high and lineHeight 15 there are 3 lines per page, so 7
      // lines give 2 + 1 = 3 pages.
      pageCount = lines.size() / (maxHeight / lineHeight) +
          (lines.size() % (maxHeight / lineHeight) == 0 ? 0 : 1);
      lineEnd = maxHeight / lineHeight * pageIndex + 1;
      charOffset = 0;
      atEnd = false;
    }
    // When the caller changes pageIndex while scrolling, the reveal restarts with only the first
    // line of that page.
    if (lastPage != pageIndex && scrolling) {
      lastPage = pageIndex;
      charOffset = 0;
      lineEnd = maxHeight / lineHeight * pageIndex + 1;
      atEnd = false;
    }
    if (!(text == null || text.equals(" ") || lines.size() == 0)) {
      // lastLine is the exclusive end of this page's lines, capped at the line count.
      int lastLine = maxHeight / lineHeight * (pageIndex + 1);
      if (lastLine > lines.size()) {
        lastLine = lines.size();
      }
      frameCounter++;
      // Without scrolling the whole page is shown at once. With scrolling, one more line is
      // revealed each time frameCounter passes scrollDelay.
      if (!scrolling) {
        lineEnd = lastLine;
      } else if (scrolling) {
        if (frameCounter > scrollDelay) {
          lineEnd++;
          if (lineEnd > lastLine) {
            lineEnd = lastLine;
          }
          frameCounter = 0;
        } else {
          frameCounter++;
        }
      }
      if (atEnd) {
        lineEnd = lastLine;
      }
      g.setColor(color);
      for (int i = pageIndex * (maxHeight / lineHeight); i < lineEnd; i++) {
        String line = lines.elementAt(i).toString();
        if (frameCounter > scrollDelay) {
          charOffset = line.length();
          lineEnd = lastLine;
          frameCounter = 0;
        }
        if (charOffset >= lines.elementAt(lineEnd - 1).toString().length()) {
          charOffset = lines.elementAt(lineEnd - 1).toString().length();
          lineEnd++;
          if (lineEnd > lastLine) {
            lineEnd = lastLine;
          } else {
            charOffset = 0;
          }
        }
        int lineWidth = 0;
        int length = line.length();
        // Once the loop reaches the page's last line, atEnd keeps the full page shown until the
        // text or page changes.
        if (!atEnd && (length == line.length()) && i == lineEnd - 1 &&
            lineEnd == lastLine) {
          atEnd = true;
        }
        for (int j = 0; j < length; j++) {
          // "$" followed by six hex digits sets the drawing color, such as "$FF0000" giving
          // 0xFF0000. 'y' or 'Y' restores the caller's color. Neither is drawn.
          if (line.charAt(j) == '$') {
            StringBuffer sb = new StringBuffer();
            for (int k = 0; k < 6; k++) {
              sb.append(line.charAt(j + 1 + k));
            }
            g.setColor(Integer.parseInt(sb.toString(), 16));
            j += 6;
          } else if (line.charAt(j) == 'y' || line.charAt(j) == 'Y') {
            g.setColor(color);
          } else {
            // Characters are drawn one at a time with anchor 20 (TOP | LEFT), and the row is the
            // line's position within its page.
            g.drawString(String.valueOf(line.charAt(j)), x + lineWidth,
                         y + lineHeight * (i % (maxHeight / lineHeight)),
                         20);
            lineWidth += font.charWidth(line.charAt(j));
          }
        }
      }
    } else {
      pageCount = 0;
    }
  }

  public static void clipTo(Graphics g, int x, int y, int width, int height) {
    resetClip(g);
    g.clipRect(x, y, width, height);
  }

  /**
   * For each key character, its index j in array selects a cell of row rowIndex. The image is
   * drawn shifted left by j cells and clipped to slot i. With width 8, key "21" and array "0123",
   * '2' is drawn at x - 16 into the slot at x. Characters not in array leave their slot empty.
   */
  public static void drawGlyphs(Graphics g, Image img, int x, int y, int width,
                                int height, int rowIndex, char[] array,
                                String key) {
    for (int i = 0; i < key.length(); i++) {
      for (int j = 0; j < array.length; j++) {
        if (key.charAt(i) == array[j]) {
          int[] area = copyRect(new int[] {x + i * width, y, width, height});
          g.setClip(area[0], area[1], area[2], area[3]);
          g.drawImage(img, x + i * width - j * width, y - rowIndex * height, 20);
          break;
        }
      }
    }
    g.setClip(0, 0, Display2.width, Display2.height);
  }

  /**
   * drawGlyphs over the digit sheet, whose columns are 0-9, '/', '+' and '-' (8x11 cells of
   * /res/part/num), in row rowIndex.
   */
  public static void drawText(Graphics g, Image img, int x, int y, int width,
                              int height, int rowIndex, String key) {
    drawGlyphs(g, img, x, y, width, height, rowIndex, DIGITS, key);
  }

  private static final char[] DIGITS = "0123456789/+-".toCharArray();

  // Text in color with a one-pixel outline in outlineColor.
  public static void drawString(Graphics g, String text, int x, int y, int anchor,
                                int color, int outlineColor) {
    g.setColor(outlineColor);
    g.drawString(text, x - 1, y, anchor);
    g.drawString(text, x + 1, y, anchor);
    g.drawString(text, x, y - 1, anchor);
    g.drawString(text, x, y + 1, anchor);
    g.setColor(color);
    g.drawString(text, x, y, anchor);
  }

  /**
   * Rectangles are {left, top, right, bottom}, as getBounds returns. Touching edges count as
   * overlap, so {0,0,10,10} and {10,0,20,10} intersect.
   */
  public static boolean intersects(int[] l1, int[] l2) {
    int l1x = l1[0];
    int l1y = l1[1];
    int l1width = l1[2];
    int l1height = l1[3];
    int l2x = l2[0];
    int l2y = l2[1];
    int l2width = l2[2];
    int l2height = l2[3];
    if (l1x > l2width || (l1width < l2x) || (l1y > l2height) ||
        (l1height < l2y)) {
      return false;
    } else {
      return true;
    }
  }

  public static final int addRandom(int value, int rand) {
    // Adds a value from 0 to rand inclusive. With rand 3, nextInt() % 4 lies in -3..3 and abs
    // gives 0..3. A rand of 0 or less leaves value unchanged.
    return value + (rand > 0 ? Math.abs(random.nextInt() % (rand + 1)) : 0);
  }

  public static final int scale(int a, int b, int c) {
    // A zero divisor is treated as 1. Division truncates, so scale(5, 4, 10) is 50 / 4 = 12.
    if (b == 0) {
      b = 1;
    }
    return a * c / b;
  }

  public static void resetClip(Graphics g) {
    g.setClip(0, 0, Display2.width, Display2.height);
  }

  private static Image buffer = Image.createImage(Display2.width,
      Display2.height / 2);

  static {
    buffer.getGraphics();
  }

  /**
   * Returns a new four-element array, so the caller can change it without touching item. Only the
   * first four entries are copied.
   */
  public static int[] copyRect(int[] item) {
    int[] ret = new int[4];
    ret[0] = item[0];
    ret[1] = item[1];
    ret[2] = item[2];
    ret[3] = item[3];
    return ret;
  }
}
