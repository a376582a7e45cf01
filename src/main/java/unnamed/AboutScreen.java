/*
 * Shows the about panel: a centred title, contact text drawn by GlyphRenderer, two corner images, and
 * a scroll marker when the text spans several pages. The images and the Panel are created in
 * onShow, so onPaint depends on onShow having run first. Up and down change the shared
 * GlyphRenderer.pageIndex, and the confirm keys are ignored. The back key clears panel.open, and
 * onUpdate switches scene once the panel has shrunk to nothing.
 */
package unnamed;

import engineModule.Display2;
import engineModule.Scene;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 关于界面
 */
public final class AboutScreen extends Scene {

  /**
   * 面板高度
   */
  private int panelHeight;

  /**
   * 滚动面板
   */
  private Panel scrollBar;

  /**
   * 关于界面图片
   */
  private Image titleImage;

  /**
   * 底部图片
   */
  private Image footerImage;

  /**
   * 滚动标记图片
   */
  private Image arrowImage;

  /**
   * 底部图片偏移
   */
  private byte iconOffsetX = 10;

  /**
   * 底部图片偏移
   */
  private byte iconOffsetY = 3;

  /**
   * 关于说明
   */
  private String aboutText;

  /**
   * 帧绘
   */
  private FrameDrawer listView;

  /**
   * 关于界面
   */
  public AboutScreen() {
    this.aboutText = "客服电话：\n    4000000000\n客服邮箱：\n    service@studio.example\n开发商：\n    示例游戏开发部";
    // The panel is eight text lines plus 8 px tall: (lineHeight + 1) * 8.
    this.panelHeight = (Display2.fontHeight + 1) << 3;
    GlyphRenderer.scrolling = false;
  }

  /**
   * 显示事件
   */
  public final void onShow() {
    this.titleImage = ResourceLoader.loadImage("/res/part/yf");
    this.footerImage = ResourceLoader.loadImage("/res/rfont/7");
    this.scrollBar = new Panel(4, Display2.width - 12);
    this.listView = new FrameDrawer();
  }

  /**
   * 界面绘制
   */
  public final void onPaint(Graphics graphics) {
    // When the panel's draw returns true, the rest of the frame is skipped.
    if (this.scrollBar.drawFrame(graphics, panelHeight, 16)) {
      return;
    }
    graphics.setColor(10227728);
    // Anchor 17 is HCENTER|TOP, so the title is centred and sits one line below the panel top.
    graphics.drawString("游戏关于", Display2.width >> 1, (Display2.height - panelHeight >> 1) + Display2.fontHeight, 17);
    // Anchor 24 is RIGHT|TOP, so both images hang from their right edges near the panel bottom.
    graphics.drawImage(
      this.titleImage, 
      Display2.width - 5, 
      Display2.height - (Display2.height - this.panelHeight >> 1) - 8, 
      24
    );
    graphics.drawImage(
      this.footerImage, 
      Display2.width - this.iconOffsetX + 2 - 12, 
      Display2.height - (Display2.height - this.panelHeight >> 1) + this.iconOffsetY - 8, 
      24
    );
    // The text area starts two lines below the panel top and is three lines shorter than the
    // panel, which leaves room for the title and footer.
    GlyphRenderer.drawText(
      graphics, 
      Display2.textLeft,
      (Display2.height - panelHeight >> 1) + (Display2.fontHeight << 1), 
      Display2.width - 20 - 20, 
      panelHeight - Display2.fontHeight * 3, 
      this.aboutText, 
      8464399
    );
    if (GlyphRenderer.pageCount > 1) {
      // The arrow image is loaded only the first time the text needs more than one page.
      if (arrowImage == null) {
        this.arrowImage = ResourceLoader.loadImage("/res/part/xia");
      }
      FrameDrawer.drawMarker(
        graphics, 
        this.arrowImage, 
        Display2.width - 20, 
        this.scrollBar.y + (Display2.fontHeight << 1), 
        this.panelHeight - Display2.fontHeight * 3, 
        this.scrollBar.y + (Display2.fontHeight << 1) + (panelHeight - Display2.fontHeight * 3) * GlyphRenderer.pageIndex / (GlyphRenderer.pageCount - 1)
      );
    }
  }

  /**
   * 帧更新事件
   */
  public final void onUpdate() {
    if (!this.scrollBar.open && this.scrollBar.progress <= 0) {
      SceneStack.switchTo(null);
    }
  }

  /**
   * 按键按下
   * @param key 按键
   */
  public final void onKeyPressed(int key) {
    switch(key) {
      case 2:
      case 0x10000:
        if (GlyphRenderer.pageIndex > 0) {
          GlyphRenderer.pageIndex--;
        }
        break;
      // Confirm keys return without any effect on this screen.
      case 16:
      case 4096:
      case 0x8000:
        return;
      case 128:
      case 0x20000:
        if (GlyphRenderer.pageIndex < GlyphRenderer.pageCount - 1) {
          GlyphRenderer.pageIndex++;
        }
        break;
      case 8192:
        this.scrollBar.open = false;
        break;
      default:
    }
  }
}
