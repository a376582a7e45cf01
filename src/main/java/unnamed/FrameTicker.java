/*
 * A small looping frame counter for the five /res/load/ images: each draw shows the image it is
 * given and moves on one frame every third call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameTicker {

  private int ticks;

  public int getFrame() {
    return ticks / 3 % 5;
  }

  public void draw(Graphics g, int x, int y, Image image) {
    g.drawImage(image, x, y, 20);
    ticks = (ticks + 1) % 15;
  }
}
