/*
 * The animated 9-grid popup frame. /res/part/9G holds the border in 3x3 equal cells (corners,
 * edges, centre); /res/part/9GT is the tile that fills the inside. drawFrame grows the frame
 * about centerY while open and shrinks it to nothing once open is cleared.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.Display2;

public final class Panel {

  public int x;
  public int y;
  public int width;
  public int centerY = Display2.height >> 1;
  // current height of the frame
  public int progress;
  public boolean open = true;
  private int target;
  private Image frame;
  private Image fill;

  // Null keys take /res/part/9G and /res/part/9GT.
  public Panel(String frameKey, String fillKey, int x, int width) {
    this.frame = ResourceLoader.loadImage(frameKey == null ? "/res/part/9G" : frameKey);
    this.fill = ResourceLoader.loadImage(fillKey == null ? "/res/part/9GT" : fillKey);
    this.x = x;
    this.width = width;
  }

  public Panel(int x, int width) {
    this(null, null, x, width);
  }

  /**
   * One animation step toward height (open) or 0 (closed) by speed, then draws the frame. True
   * while the frame is moving or closed: the caller then skips its content.
   */
  public boolean drawFrame(Graphics g, int height, int speed) {
    target = height;
    progress = open ? Math.min(height, progress + speed) : Math.max(0, progress - speed);
    y = centerY - (height >> 1);
    if (progress > 0) {
      paintGrid(g, centerY - (progress >> 1), progress);
    }
    return isBusy() || !open;
  }


  public boolean isBusy() {
    return progress != (open ? target : 0);
  }

  private void paintGrid(Graphics g, int top, int h) {
    int c = frame.getWidth() / 3;
    int right = x + width - c;
    int bottom = top + h - c;
    g.setClip(x, top, width, h);
    for (int py = top; py < top + h; py += fill.getHeight()) {
      for (int px = x; px < x + width; px += fill.getWidth()) {
        g.drawImage(fill, px, py, 20);
      }
    }
    for (int px = x + c; px < right; px += c) {
      cell(g, 1, 0, px, top);
      cell(g, 1, 2, px, bottom);
    }
    for (int py = top + c; py < bottom; py += c) {
      cell(g, 0, 1, x, py);
      cell(g, 2, 1, right, py);
    }
    cell(g, 0, 0, x, top);
    cell(g, 2, 0, right, top);
    cell(g, 0, 2, x, bottom);
    cell(g, 2, 2, right, bottom);
    GlyphRenderer.resetClip(g);
  }

  // Draws cell (col, row) of the border sheet at px, py; later cells and the clip trim overlaps.
  private void cell(Graphics g, int col, int row, int px, int py) {
    int c = frame.getWidth() / 3;
    g.drawRegion(frame, col * c, row * c, c, c, 0, px, py, 20);
  }
}
