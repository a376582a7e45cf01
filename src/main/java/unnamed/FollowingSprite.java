/*
 * A sprite that glides toward a target point. Each draw moves x and y one easing step closer
 * through GameUtil, then draws the image with its bottom-left corner there (anchor 36 is
 * BOTTOM|LEFT). Position starts at 0,0, and callers steer it by changing targetY.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class FollowingSprite {
    private Image image;
    private int targetX;
    private int targetY;
    private int x;
    private int y;

    public FollowingSprite(ShopMenu scene, int startX, int startY) throws IOException {
        this.image = Image.createImage("/res/part/m.png");
        this.targetX = startX;
        this.targetY = startY;
    }

    public final void draw(Graphics canvas) {
        this.x = GameUtil.easeToward(this.targetX, this.x);
        this.y = GameUtil.easeToward(this.targetY, this.y);
        canvas.drawImage(this.image, this.x, this.y, 36);
    }

    public final void setTargetY(int y) {
        this.targetY = y;
    }

    public final int getTargetY() {
        return this.targetY;
    }
}
