/*
 * Shows a scrollable list made of the player character followed by each non-null unit, with HP and
 * MP drawn from a digit glyph sheet and lock or dead icons beside units. The constructor loads the
 * images and builds rowLabels, where row 0 is the player and row n is unit n-1. onPaint draws the
 * window of rows that starts at topIndex. onKeyPressed moves scrollOffset and topIndex, then
 * closes the scene. The outcome goes into the caller's result array: 1 means cancel, and 2 means a
 * pick with result[1] holding the row from selectedIndex, so a pick needs at least two slots.
 */
package unnamed;

import engineModule.Display2;
import engineModule.Scene;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 队友选择
 */
public final class UnitListScreen extends Scene {

  /**
   * 面板
   */
  private Panel scrollBar;

  /**
   * 面板图片
   */
  private Image panelImage;

  /**
   * 队友数据
   */
  private PlayerCharacter teamData;

  /**
   * 数字表
   */
  private Image numberSheet;

  /**
   * 锁定图标
   */
  private Image lockIcon;

  /**
   * 死亡图片
   */
  private Image deadIcon;

  /**
   * 数字表
   */
  private char[] glyphChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '/', '+', '-'};

  /**
   * 选择面板
   */
  private ButtonPanel[] panels;

  /**
   * 滚动条滑块图片
   */
  private Image scrollThumbImage;

  /**
   * 选择列表
   */
  private String[] rowLabels;

  /**
   * 偏移
   */
  private int panelOffset;

  /**
   * 选择结果
   */
  private int[] result;

  /**
   * 选项个数
   */
  private int visibleRows = 4;

  /**
   * 行高度
   */
  private int rowHeight = 25;

  /**
   * 数字表行数
   */
  private int glyphDivisor = 5;

  /**
   * 滚动偏移
   */
  private int scrollOffset;

  /**
   * 顶部索引
   */
  private int topIndex;

  /**
   * 列表中心坐标
   */
  private int centerY;

  /**
   * 面板
   * @param panelImage 面板图片
   * @param scrollThumbImage 滚动缩略
   * @param teamData 队友数据
   * @param result 选择结果
   * @param panelOffset 面板偏移
   * @param centerY 列表中心坐标
   */
  public UnitListScreen(Image panelImage, Image scrollThumbImage, PlayerCharacter teamData, int[] result, int panelOffset, int centerY) {
    this.panelImage = panelImage;
    this.teamData = teamData;
    this.result = result;
    // Starts the outcome at 1, the same value the cancel key writes, so closing without a pick
    // reads as a cancel.
    this.result[0] = 1;
    this.scrollThumbImage = scrollThumbImage;
    this.panelOffset = panelOffset;
    this.centerY = centerY;
    String[] paths = {
      "/res/part/9G", "/res/part/9GT",
      "/res/part/0", "/res/part/2"
    };
    ResourceLoader.preload(paths);
    // The panel frame uses the first two preloaded images, and its offset field takes centerY so
    // it lines up with the list.
    this.scrollBar = new Panel(paths[0], paths[1], 3, Display2.width - 11);
    this.scrollBar.centerY = centerY;
    this.panels = new ButtonPanel[2];
    // Two buttons: index 0 uses glyph image 24 at x 28, and index 1 uses glyph 7 at 28 px from the
    // right edge; both sit 65 px below mid-screen.
    for (int i = 0;i < this.panels.length; i++) {
      this.panels[i] = new ButtonPanel(
        i == 0 ? 24 : 7, 
        i == 0 ? 28 : Display2.width - 28, 
        Display2.height / 2 + 65
      );
    }
    String path = "/res/part/num";
    ResourceLoader.preload(path);
    this.numberSheet = ResourceLoader.loadImage(path);
    // Counts the non-null units to size the label array; the fill loop below reads only the first
    // count entries of getUnits(), so non-null units are expected at the front.
    int count = 0;
    for (int i = 0;i < this.teamData.getUnits().length; i++) {
      if (this.teamData.getUnits()[i] != null) {
        count++;
      }
    }
    // The extra slot holds the player character at index 0.
    this.rowLabels = new String[count + 1];
    for (int i = 0;i < this.rowLabels.length; i++) {
      if (i == 0) {
        this.rowLabels[i] = this.teamData.getName();
      } else {
        this.rowLabels[i] = this.teamData.getUnits()[i - 1].getName();
      }
    }
    path = "/res/battle/buf/6";
    ResourceLoader.preload(path);
    this.lockIcon = ResourceLoader.loadImage(path);
    path = "/res/battle/buf/si";
    ResourceLoader.preload(path);
    this.deadIcon = ResourceLoader.loadImage(path);
  }

  /**
   * 界面绘制
   */
  public final void onPaint(Graphics graphics) {
    Graphics g = graphics;
    this.scrollBar.drawFrame(graphics, 120, 120);
    g.setClip(0, 0, Display2.width, Display2.height);
    // The scroll bar appears only when there are more rows than the 4 visible; the thumb position
    // comes from GlyphRenderer.scale applied to selectedIndex over the last row index and the 72 px
    // track (80 minus 8).
    if (this.rowLabels.length > this.visibleRows) {
      int x = Display2.width - 18;
      int y = this.centerY - this.rowHeight - 10;
      int height = 80; 
      g.setColor(10374455);
      g.fillRect(x, y, 4, height);
      g.setColor(5970954);
      g.fillRect(x + 1, y, 2, height);
      g.drawImage(this.scrollThumbImage, x + 2, y + GlyphRenderer.scale(this.selectedIndex(), rowLabels.length - 1, (height - 8)), 3);
    }
    
    // The highlight image moves down one rowHeight per scrollOffset step, so it follows the cursor
    // inside the window; e.g. offset 2 gives centerY + 8 - 50 + 50.
    g.drawImage(this.panelImage, Display2.width - this.panelOffset  + 65, this.centerY + 8 - (this.visibleRows / 2) * this.rowHeight + this.scrollOffset * this.rowHeight, 3);
    // Draws the window rows topIndex through topIndex+3; with centerY 100, row i has its top at
    // 100 - 50 + 25*i.
    for (int i = 0;i < this.visibleRows; i++) {
      int index = this.topIndex + i;
      if (this.rowLabels.length == 0 || index >= this.rowLabels.length || this.rowLabels[index] == null) {
        continue;
      }
      // Picks the row colour: red for a locked unit, grey for a dead unit (hp <= 0), otherwise the
      // normal colour; the player row at index 0 always gets the normal colour.
      if (index > 0 && this.teamData.getUnits()[index - 1].getState() == 1) {
        g.setColor(0xff0000);
      } else if (index > 0 && this.teamData.getUnits()[index - 1].getHp() <= 0) {
        g.setColor(5658198);
      } else {
        g.setColor(7407367);
      }
      g.drawString(this.rowLabels[index], 20, this.centerY - (this.visibleRows / 2) * this.rowHeight + i * this.rowHeight, 20);
      if (index > 0) {
        if (this.teamData.getUnits()[index - 1].getState() == 1) {
          g.drawImage(this.lockIcon, this.panelOffset - 30, this.centerY - (this.visibleRows / 2) * this.rowHeight + i * this.rowHeight, 20);
        } else if (this.teamData.getUnits()[index - 1].getHp() <= 0) {
          g.drawImage(this.deadIcon, this.panelOffset - 30, this.centerY- (this.visibleRows / 2) * this.rowHeight + i * this.rowHeight, 20);
        }
      }
      String text = "";
      // Draws two numeric lines per row: j = 0 is HP/max and j = 1 is MP/max, with the second line
      // one glyph row lower (sheet height / glyphDivisor).
      for (int j = 0;j < 2; j++) {
        if (j == 0) {
          if (index == 0) {
            text = new StringBuffer().append(this.teamData.getHp()).append("/").append(this.teamData.getMaxHp()).toString();
          } else {
            int k = this.teamData.getUnits()[index - 1].getHp();
            // Negative HP is shown as 0.
            if (k <= 0) {
              k = 0;
            }
            text = new StringBuffer().append(k).append("/").append(this.teamData.getUnits()[index - 1].getMaxHp()).toString();
          }
        } else if (j == 1) {
          // The player row leaves the loop after its HP line, so only HP is drawn for it.
          if (index == 0) {
            new StringBuffer().append(this.teamData.getMp()).append("/").append(this.teamData.getMaxMp()).toString();
            break;
          }
          text = new StringBuffer().append(this.teamData.getUnits()[index - 1].getMp()).append("/").append(this.teamData.getUnits()[index - 1].getMaxMp()).toString();
        }
        // Passes anchor 4 for the HP line and 2 for the MP line; each glyph cell is the sheet
        // width divided by the 13 characters in glyphChars.
        int align = 4;
        if (j == 1) {
          align = 2;
        }
        GlyphRenderer.drawGlyphs(
          g, 
          this.numberSheet, 
          this.panelOffset - 10, 
          this.centerY - (this.visibleRows / 2) * this.rowHeight + i * this.rowHeight + j * this.numberSheet.getHeight() / this.glyphDivisor, 
          this.numberSheet.getWidth() / this.glyphChars.length, 
          this.numberSheet.getHeight() / this.glyphDivisor, 
          align, 
          this.glyphChars, 
          String.valueOf(text)
        );
      }
    }
    this.drawPanels(graphics);
  }
  
  /**
   * 绘制面板
   * @param graphics 位图绘制
   */
  private void drawPanels(Graphics graphics) {
    GlyphRenderer.resetClip(graphics);
    for (int i = 0; i < this.panels.length; i++) {
      ButtonPanel panel = this.panels[i];
      Graphics g = graphics;
      g.drawImage(panel.lowerImage, panel.posX, panel.posY, 3);
      g.drawImage(panel.upperImage, panel.posX, panel.posY - 2, 3);
    }
  }
  
  /**
   * 获取选择索引
   * @return 选择索引
   */
  private int selectedIndex() {
    // The selected row is topIndex + scrollOffset. Working one-based lets an overflow wrap and a
    // floor of 0 apply. E.g. topIndex 3, offset 2 and 5 rows give 6, which wraps to 1, so row 0 is
    // returned.
    int index = this.topIndex + this.scrollOffset + 1;
    if (index > this.rowLabels.length) {
      index -= this.rowLabels.length;
    } 
    if (index - 1 < 0) {
      index = 1;
    }
    return index - 1;
  }
  /**
   * 按键
   * @param key 按键
   */
  public final void onKeyPressed(int key) {
    switch(key) {
      // Moves the cursor up inside the window first; only when it is already on the top slot does
      // the window scroll up, stopping at 0.
      case 2:
      case 0x10000:
        if (this.rowLabels != null) {
          this.scrollOffset--;
          if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
            this.topIndex--;
            if (this.topIndex < 0) {
              this.topIndex = 0;
            }
          }
        }
        break;
      case 128:
      case 0x20000:
        if (this.rowLabels != null) {
          // Moves the cursor down, capped first at the last label and then at the last visible
          // slot. Past that, the window scrolls instead, and topIndex is capped so the last label
          // sits in the bottom slot; e.g. with 6 labels, topIndex stops at 6 - 1 - 3 = 2.
          this.scrollOffset++;
          if (this.scrollOffset > this.rowLabels.length - 1) {
            this.scrollOffset = (short) (this.rowLabels.length - 1);
          }
          if (this.scrollOffset > this.visibleRows - 1) {
            this.scrollOffset = (short) (this.visibleRows - 1);
            this.topIndex++;
            if (this.topIndex > this.rowLabels.length - 1 - scrollOffset) {
              this.topIndex = (byte) (this.rowLabels.length - 1 - scrollOffset);
              if (this.rowLabels.length == 0) {
                this.topIndex = 0;
              }
            }
          }
          if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
          }
        }
        break;
      // The cancel key records 1 and leaves through SceneStack.pushScene(null).
      case 8192:
        this.result[0] = 1;
        SceneStack.pushScene(null);
        break;
      // The confirm keys record 2 plus the chosen row, where 0 is the player and n is unit n-1.
      case 16:
      case 4096:
      case 0x8000:
        this.result[0] = 2;
        this.result[1] = this.selectedIndex();
        SceneStack.pushScene(null);
        break;
      default:
    }
  }
}
