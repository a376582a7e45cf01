/*
 * Shows the fixed key-help text inside an animated panel, with two label images and a page marker.
 * The constructor computes the layout, onShow resets the text and preloads images, and onPaint
 * skips all content while the panel's draw returns true. onUpdate switches scene once the panel is
 * closed and has shrunk to nothing. Up and down change the shared GlyphRenderer.pageIndex, and
 * the back key clears panel.open to start closing.
 */
package unnamed;

import engineModule.Display2;
import engineModule.Scene;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;

/**
 * 帮助总界面
 */
public final class HelpScreen extends Scene {

  /**
   * 滚动菜单
   */
  private FrameDrawer listView;

  /**
   * 列表宽度
   */
  private int listWidth;

  /**
   * 面板
   */
  private Panel scrollBar;

  /**
   * 帮助文本
   */
  private String helpText = "方向键上/数字键2：向上/移动。\n方向键下/数字键8：向下/移动。\n方向键左/数字键4：向左/移动。\n方向键右/数字键6：向右/移动。\n中间键/数字键5：调查/对话/调整买卖数量。\n左软键：调出菜单/确认。\n右软键：返回。";

  /**
   * 当前文本
   */
  private String currentText;

  /**
   * 图片路径
   */
  private String[] imagePaths = {
    "/res/part/9G", "/res/part/9GT",
    "/res/part/yf",
    "/res/part/bf",
    "/res/part/m",
    "/res/part/xia",
    "/res/part/hf",
    "/res/part/0", "/res/part/2"
  };

  /**
   * 帮助标题位图
   */
  private String[] fontPaths = {
    "/res/rfont/31", "/res/rfont/26", "/res/rfont/47", "/res/rfont/7",
    "/res/rfont/6"
  };

  /**
   * 列表内边距
   */
  private byte borderSize;

  /**
   * 间隙
   */
  private byte itemGap;

  /**
   * 行间隙
   */
  private byte lineGap;

  /**
   * 面板高度
   */
  private int panelHeight;

  /**
   * 面板高度
   */
  private int frameSpeed; 

  /**
   * 帮助标题保存X坐标
   */
  private int savedScrollX;

  /**
   * 帮助标题保存Y坐标
   */
  private int savedScrollY;

  /**
   * X坐标
   */
  private int scrollX;

  /**
   * Y坐标
   */
  private int scrollY;
  
  /**
   * 内容坐标
   */
  private int contentX;

  /**
   * 内容坐标
   */
  private int contentY;
  
  /**
   * 外边距
   */
  private int margin;

  /**
   * 帮助界面
   */
  public HelpScreen() {
    String[] frameGroup1 = {
      "/res/rfont/27", "/res/rfont/3", "/res/rfont/36", 
      "/res/rfont/33", "/res/rfont/7"
    };
    String[] frameGroup2 = {
      "/res/rfont/3", "/res/rfont/2", "/res/rfont/3", "/res/rfont/4"
    };
    String[] frameGroup3 = {
      "/res/rfont/3", "/res/rfont/28", "/res/rfont/25", "/res/rfont/29"
    };
    String[] frameGroup4 = {
      "/res/rfont/2", "/res/rfont/2", "/res/rfont/42", "/res/rfont/41"
    };
    String[] frameGroup5 = {
      "/res/rfont/34", "/res/rfont/34", "/res/rfont/35", "/res/rfont/3"
    };
    this.frameSpeed = 16;
    this.margin = 4;
    this.listWidth = Display2.width - 3 * margin; 
    this.itemGap = 55;
    this.lineGap = 26;
    this.borderSize = 15;
    this.listView = new FrameDrawer();
    this.scrollBar = new Panel(null, null, margin, listWidth);
    // Shift binds looser than +, so this is (15 + 2) << 3 = 136 px, used as the panel height.
    this.panelHeight = borderSize + 2 << 3;
    this.contentX = margin + 10;
    // Text starts below the top border of the vertically centred panel: (height - 136) / 2 + 17.
    this.contentY = (Display2.height - panelHeight >> 1) + (borderSize + 2);
    // scrolling is a static on GlyphRenderer, so this setting carries over to any later screen that
    // draws with it.
    GlyphRenderer.scrolling = false;
  }

  /**
   * 显示事件
   */
  public final void onShow() {
    // Resets the text on every show, then preloads both image sets.
    this.currentText = this.helpText;
    ResourceLoader.preload(this.imagePaths);
    ResourceLoader.preload(this.fontPaths);
  }

  /**
   * 界面绘制
   */
  public final void onPaint(Graphics graphics) {
    // When the panel's draw returns true, the rest of the frame is skipped.
    if (this.scrollBar.drawFrame(graphics, this.panelHeight, this.frameSpeed)) {
      return;
    }
    this.listView.drawPair(
      graphics, 
      ResourceLoader.loadImage(this.imagePaths[2]), 
      ResourceLoader.loadImage(this.fontPaths[4]), 
      this.margin, 
      this.scrollBar.y - this.lineGap + 5
    );
    // The second label sits at margin + 57 * 3 = margin + 171, near the bottom edge of the panel.
    this.listView.drawPair(graphics, ResourceLoader.loadImage(this.imagePaths[2]), ResourceLoader.loadImage(this.fontPaths[3]), this.margin + (this.itemGap + 2) * 3, this.scrollBar.y + this.panelHeight - 5);
    GlyphRenderer.drawText(
      graphics, 
      this.contentX, 
      this.contentY, 
      this.listWidth - 20, 
      this.panelHeight - 2 * (this.borderSize + 3), 
      this.currentText, 
      8464399
    );
    // The marker appears only with more than one page; its y runs from contentY across the text
    // height in proportion to scrollIndex / (scrollCount - 1), so page 1 of 3 lands halfway.
    if (GlyphRenderer.pageCount > 1) {
      FrameDrawer.drawMarker(
        graphics, 
        ResourceLoader.loadImage(this.imagePaths[5]), 
        this.margin + this.listWidth - 10, 
        this.contentY, 
        this.panelHeight - 2 * (this.borderSize + 3), 
        this.contentY + (this.panelHeight - 2 * (this.borderSize + 3)) * GlyphRenderer.pageIndex / (GlyphRenderer.pageCount - 1)
      );
    }
    this.listView.drawAt(graphics, ResourceLoader.loadImage(this.imagePaths[4]), this.scrollX, this.scrollY);
  }

  /**
   * 帧更新事件
   */
  public final void onUpdate() {
    boolean fin = !this.scrollBar.open && this.scrollBar.progress <= 0;
    if (fin) {
      SceneStack.switchTo(null);
    }
    // Copies the saved position into scrollX/scrollY, which onPaint uses for the drawAt image.
    this.scrollX = this.savedScrollX;
    this.scrollY = this.savedScrollY;
  }

  /**
   * 按键按下
   * @param key 按键
   */
  public final void onKeyPressed(int key) {
    switch(key) {
      case 2:
      case 0x10000:
        // Page bounds are 0 to pageCount - 1, both read from the shared GlyphRenderer state.
        if (GlyphRenderer.pageIndex > 0) {
          GlyphRenderer.pageIndex--;
        }
        break;
      case 128:
      case 0x20000:
        if (GlyphRenderer.pageIndex < GlyphRenderer.pageCount - 1) {
          GlyphRenderer.pageIndex++;
        }
        break;
      // The back key only starts the close; onUpdate does the switch once the panel has closed.
      case 8192:
        this.scrollBar.open = false;
        break;
      default:
    }
  }
}
