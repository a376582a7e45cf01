/*
 * Shows a full-screen prompt to unlock the full game, with two labels in the bottom corners. Key
 * code 4096 opens a GameScreen activation dialog with this screen as its listener, and the dialog
 * reports back through applyPurchase. Key code 8192 returns to a fresh MenuScreen. Options.soundOn
 * is set when the screen is built and cleared on either way out.
 */
package unnamed;

import engineModule.Display2;
import engineModule.MainMIDlet;
import engineModule.Scene;
import engineModule.SceneStack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen2
  extends Scene
  implements com.xdd.ResultListener
{
  private PlayerCharacter parent2;
  
  public MenuScreen2(PlayerCharacter paramPlayerCharacter)
  {
    this.parent2 = paramPlayerCharacter;
    Options.soundOn = true;
  }
  
  public final void onPaint(Graphics paramGraphics)
  {
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, Display2.width, Display2.height);
    paramGraphics.setColor(16777215);
    // Anchor 33 (HCENTER|BOTTOM) and anchor 17 (HCENTER|TOP) place the two lines just above and
    // below the middle of the screen, 4 px apart.
    paramGraphics.drawString("开启完整版游戏", Display2.width >> 1, (Display2.height >> 1) - 2, 33);
    paramGraphics.drawString("体验更多精彩内容", Display2.width >> 1, (Display2.height >> 1) + 2, 17);
    paramGraphics.drawString("开启", 2, Display2.height - 2, 36);
    paramGraphics.drawString("返回", 
      Display2.width - 2, Display2.height - 2, 40);
  }
  
  public final void onKeyPressed(int paramInt)
  {
    switch (paramInt) {
    case 4096: 
      new com.xdd.GameScreen(Display.getDisplay(MainMIDlet.getMIDlet()), 
        "009", 2, "激活游戏", "开启完整版游戏，体验更多精彩内容").show(this);
      break;
    case 8192: 
      Options.soundOn = false;
      // Resetting the stack drops this screen before System.gc is asked to reclaim it.
      SceneStack.resetTo(new MenuScreen());
      System.gc();
    }
  }
  
  /**
   * Writes "active" only on true; either result continues into GameScene with the same
   * character.
   */
  public final void applyPurchase(boolean paramBoolean)
  {
    if (paramBoolean) {
      Settings.save("active", 1, 1);
    }
    Options.soundOn = false;
    SceneStack.resetTo(new GameScene(this.parent2));
    // The canvas is made current again because the dialog took over the display.
    Display2.setCurrent(MainMIDlet.getCanvas());
  }
}
