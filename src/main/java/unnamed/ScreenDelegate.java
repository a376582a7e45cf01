/*
 * Forwards painting and key presses to a GameScene, so that scene's menu drawing and menu key
 * handling can run as a Scene of its own.
 */
package unnamed;

import engineModule.Scene;
import javax.microedition.lcdui.Graphics;

/**
 * 菜单按键代理
 */
public final class ScreenDelegate extends Scene {

  /**
   * 地图类
   */
  private GameScene screen;

  /**
   * 代理
   * @param screen 地图类
   */
  public ScreenDelegate(GameScene screen) {
    this.screen = screen;
  }

  /**
   * 界面绘制
   */
  public final void onPaint(Graphics graphics) {
    this.screen.onPaintMenu(graphics);
  }

  /**
   * 按键按下
   * @param key 按键
   */
  public final void onKeyPressed(int key) {
    this.screen.onMenuKey(key);
  }
}
