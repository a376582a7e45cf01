/*
 * A figure that walks the map. Mode 0 takes a walker sheet of 3 columns (stand, step, step) by
 * 4 rows, one per facing (0 up, 1 down, 2 left, 3 right); mode 1 a single still image. The
 * foot box at the bottom centre is what collides with the map.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Anchor extends BaseSprite {

  private static final byte[] STEPS = {0, 1, 0, 2};
  private int mode;
  private byte direction = 1;
  private byte walking;
  private int step;
  private int speed = 4;
  private int moveDistance;
  public boolean hasFollower;
  // Asks the map to poll its story events again; the map clears it.
  public boolean eventReady;
  public boolean visible = true;

  public Anchor(Image image, int mode) {
    this.image = image;
    this.mode = mode;
    width = mode == 0 ? image.getWidth() / 3 : image.getWidth();
    height = mode == 0 ? image.getHeight() >> 2 : image.getHeight();
  }

  public int x() {
    return x;
  }

  public int y() {
    return y;
  }

  public void setX(int x) {
    this.x = x;
  }

  public void setY(int y) {
    this.y = y;
  }

  public byte direction() {
    return direction;
  }

  public void setDirection(byte direction) {
    this.direction = direction;
  }

  public int speed() {
    return speed;
  }

  public void setSpeed(int speed) {
    this.speed = speed;
  }

  // Pixels the next move may go, worked out by the map against its tiles.
  public int moveDistance() {
    return moveDistance;
  }

  public void setMoveDistance(int distance) {
    moveDistance = distance;
  }

  public void moveX(int dx) {
    x += dx;
  }

  public void moveY(int dy) {
    y += dy;
  }

  public int walkState() {
    return walking;
  }

  public void setWalking(byte walking) {
    this.walking = walking;
  }

  public void setStep(int step) {
    this.step = step;
  }

  // One walking step of the animation.
  public void advance() {
    step++;
  }

  public int right() {
    return x + width;
  }

  public int footX() {
    return x + (width >> 1);
  }

  public int footY() {
    return y + height - 5;
  }

  // Foot box as x, y, width, height.
  public int[] bounds() {
    return new int[] {footX() - 6, y + height - 10, 12, 10};
  }

  // Foot box as left, top, right, bottom.
  public int[] hitBox() {
    int[] b = bounds();
    return new int[] {b[0], b[1], b[0] + b[2], b[1] + b[3]};
  }

  // Reach: the foot box widened by 4 on each side.
  public int[] getBounds() {
    int[] b = hitBox();
    return new int[] {b[0] - 4, b[1] - 4, b[2] + 4, b[3] + 4};
  }

  // Slope id (map layer 3) to slide direction: odd ids 0 (left or up), even ids 1 (right or down).
  public int slideDirection(int slope) {
    return (slope + 1) & 1;
  }

  public void draw(Graphics g, int x, int y) {
    if (!visible) {
      return;
    }
    if (mode != 0) {
      g.drawImage(image, x, y, 20);
      return;
    }
    int column = walking == 1 ? STEPS[(step >> 1) & 3] : 0;
    g.drawRegion(image, column * width, direction * height, width, height, 0, x, y, 20);
  }
}
