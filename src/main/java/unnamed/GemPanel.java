/*
 * The found-items line of a find panel: the gem icon for money, or an icon and a name for each
 * card found. Icons are 16 px cells of /res/part/gem: cell 0 the gem, cell k+1 card kind k.
 */
package unnamed;

import engineModule.Display2;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GemPanel {
    private Image icons;

    public GemPanel(byte count) {
        this.icons = ResourceLoader.loadImage("/res/part/gem");
    }

    /** pairs 0 draws the gem; otherwise entries[1+2i] is a card kind and entries[2+2i] its line. */
    public final void draw(Graphics g, int x, int y, int pairs, String[] entries) {
        if (pairs == 0) {
            this.drawIcon(g, 0, x, y);
        }
        for (int i = 0; i < pairs; ++i) {
            int rowY = y + i * (Display2.fontHeight + 2);
            this.drawIcon(g, Integer.parseInt(entries[1 + 2 * i]) + 1, x, rowY);
            g.drawString(entries[2 + 2 * i], x + 16 + Display2.gap, rowY, 20);
        }
    }

    private void drawIcon(Graphics g, int cell, int x, int y) {
        ResourceLoader.drawFrame(g, this.icons, x, y, cell, this.icons.getWidth() >> 4, 20, 0);
    }
}
