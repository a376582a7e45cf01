/*
 * The finale on map 28: says the journey is done and that the hero's stats and spirits pass to a
 * new game. On closing it records them (saveSnapshot, Globals.bonusItems) and sets game mode 2,
 * so the next step on the finale cell plays the ending.
 */
package unnamed;

import engineModule.Display2;
import engineModule.Scene;
import engineModule.SceneStack;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class FinaleDialog extends Scene {
    private PlayerCharacter hero;
    private Panel panel = new Panel(4, Display2.width - 12);
    private int height = (Display2.fontHeight + 2) * 5;

    public FinaleDialog(PlayerCharacter hero) {
        this.hero = hero;
    }

    public final void onPaint(Graphics g) {
        if (this.panel.drawFrame(g, this.height, 16)) {
            return;
        }
        GlyphRenderer.drawText(g, 20, this.panel.y + 16, Display2.width - 20, this.height - 32, "旅途到此结束。主角的能力和身边的精灵都会留下来，带进下一次的新游戏。", 8464399);
    }

    public final void onUpdate() {
        if (this.panel.open || this.panel.progress > 0) {
            return;
        }
        this.hero.saveSnapshot();
        Globals.bonusItems = new Vector();
        for (int i = 0; i < this.hero.roster().size(); ++i) {
            Globals.bonusItems.addElement(this.hero.roster().member(i));
        }
        Globals.gameMode = 2;
        SceneStack.switchTo(null);
    }

    public final void onKeyPressed(int key) {
        if (key == 16 || key == 4096 || key == 32768 || key == 8192) {
            this.panel.open = false;
        }
    }
}
