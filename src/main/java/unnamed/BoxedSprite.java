/*
 * Places an image-backed Anchor on a 16-pixel tile grid, centred in the column with its bottom
 * edge on the row's lower edge.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class BoxedSprite extends Anchor {
    public final void setCell(int col, int row) {
        x = (col << 4) + 8 - (width >> 1);
        // This reads as (row + 1) << 4. For example, row 2 with height 24 gives 48 - 24 = 24.
        y = (row + 1 << 4) - height;
    }

    //脚下 16x16 的区域
    public final int[] getBounds() {
        return new int[]{x + (width >> 1) - 8, y + height - 16, x + (width >> 1) + 8, y + height};
    }

    public BoxedSprite(Image image) {
        super(image, 1);
    }
}
