/*
 * Base of every object drawn on the map: position and size in map pixels, object id and the
 * cell it was placed from. Objects stand on the 16-pixel tile grid and sort by their bottom.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseSprite {

  public int x;
  public int y;
  public int width;
  public int height;
  public int kind;
  public int originCol;
  public int originRow;
  protected Image image;

  // Takes the image and its size; a null image keeps the size.
  public void setImage(Image image) {
    this.image = image;
    if (image != null) {
      width = image.getWidth();
      height = image.getHeight();
    }
  }

  // Centred in the column, bottom on the lower edge of the row.
  public void placeAt(int col, int row) {
    x = (col << 4) + 8 - (width >> 1);
    y = (row + 1 << 4) - height;
  }

  public void setId(int id) {
    kind = id;
  }

  public void setOrigin(int col, int row) {
    originCol = col;
    originRow = row;
  }

  public int bottom() {
    return y + height;
  }

  // Draw order: larger depths are drawn later, in front.
  public int depth() {
    return bottom();
  }

  // Box as left, top, right, bottom in map pixels.
  public abstract int[] getBounds();

  // Draws the image at screen position x, y.
  public void draw(Graphics g, int x, int y) {
    if (image != null) {
      g.drawImage(image, x, y, 20);
    }
  }
}
