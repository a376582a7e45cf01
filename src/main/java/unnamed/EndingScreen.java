/*
 * The ending, shown alone after the finale: a few lines on black; after a short wait any key
 * goes back to the title, where a new game takes over the recorded stats and spirits.
 */
package unnamed;

import engineModule.Display2;
import engineModule.Scene;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;

public final class EndingScreen extends Scene {
    private String[] lines = {"全剧终", "感谢游玩", "新游戏将继承主角的能力与精灵"};
    private int ticks;

    public final void onPaint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Display2.width, Display2.height);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < this.lines.length; ++i) {
            g.drawString(this.lines[i], Display2.width >> 1, (Display2.height >> 1) + (i - 1) * (Display2.fontHeight + 4), 17);
        }
    }

    public final void onUpdate() {
        ++this.ticks;
    }

    public final void onKeyPressed(int key) {
        if (this.ticks > 20) {
            SceneStack.resetTo(new MenuScreen());
        }
    }
}
