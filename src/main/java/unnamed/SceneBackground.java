/*
 * Renders a battle backdrop into an off-screen buffer the size of the display: four parallax
 * layers chosen by sceneType, plus three animated sprites outside caves. Each paint eases its own
 * target toward BattleConfig.targetX/Y, applies the shared shake flags, and publishes the result as
 * BattleConfig.cameraX/Y. It then redraws the buffer and blits it to the screen. The constructor
 * draws once so the buffer is filled before the first paint.
 */
package unnamed;

import engineModule.Display2;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 战斗背景
 */
public final class SceneBackground {

  /**
   * 动画集合
   */
  private FrameTicker[] sprites;

  /**
   * 动画
   */
  private Status[] spriteStates;
  
  /**
   * 缓冲图片绘制
   */
  private Graphics bufferGraphics;
  
  /**
   * 缓冲图片
   */
  private Image buffer;
  
  /**
   * 图片绘制位置
   */
  private int drawX = 0;
  
  /**
   * 图片绘制位置
   */
  private int drawY = 0;

  /**
   * 震动偏移
   */
  private int offsetX = 0;
  
  /**
   * 震动偏移
   */
  private int offsetY = 0;
  
  /**
   * 背景图片地址
   */
  private String[] layerPaths;
  
  /**
   * 地形类型
   * 2=树林
   * 3=草地
   * 4=洞穴
   * 其他=雪地
   */
  private int sceneType = 0;
  
  /**
   * 加载地址
   */
  private String[] loadingPaths;
  
  /**
   * 背景X坐标
   */
  private int[] layerXs;
  
  /**
   * 背景Y坐标
   */
  private int[] layerYs;
  
  /**
   * 背景坐标
   */
  private int targetX = 0;
  
  /**
   * 背景坐标
   */
  private int targetY = 0;
  
  /**
   * 战斗背景
   * @param sceneType 地形类型
   */
  public SceneBackground(int sceneType) {
    this.sceneType = sceneType;
    this.buffer = Image.createImage(Display2.width, Display2.height);
    this.bufferGraphics = this.buffer.getGraphics();
    this.initLayers();
    this.drawLayers();
  }

  /**
   * 背景绘制
   * @param graphics 位图绘制
   */
  public final void paint(Graphics graphics) {
    Graphics g = graphics;
    // Eases toward the shared target by a fifth of the remaining distance, at least 1 px, and
    // clamps to avoid overshoot; e.g. going from 0 toward 23 steps 4, then 3, then 3, until equal.
    if (this.targetX != BattleConfig.targetX) {
      int dif = Math.abs(BattleConfig.targetX - this.targetX);
      int dx = dif / 5;
      if (dx < 1) {
        dx = 1;
      }
      if (this.targetX > BattleConfig.targetX) {
        this.targetX -= dx;
        if (this.targetX < BattleConfig.targetX) {
          this.targetX = BattleConfig.targetX;
        }
      } else if (this.targetX < BattleConfig.targetX) {
        this.targetX += dx;
        if (this.targetX > BattleConfig.targetX) {
          this.targetX = BattleConfig.targetX;
        }
      }
    }
    // Same easing on the vertical axis.
    if (this.targetY != BattleConfig.targetY) {
      int dif = Math.abs(BattleConfig.targetY - this.targetY);
      int dx = dif / 5;
      if (dx < 1) {
        dx = 1;
      }
      if (this.targetY > BattleConfig.targetY) {
        this.targetY -= dx;
        if (this.targetY < BattleConfig.targetY) {
          this.targetY = BattleConfig.targetY;
        }
      } else if (this.targetY < BattleConfig.targetY) {
        this.targetY += dx;
        if (this.targetY > BattleConfig.targetY) {
          this.targetY = BattleConfig.targetY;
        }
      }
    }
    // During a horizontal shake, offsetX goes 1, 2, then snaps to 0 and adds one to shakeCount
    // each cycle; once the count passes 2, the shake stops and the count resets.
    if (BattleConfig.shakeX == 1) {
      if (this.offsetX > 1) {
        this.offsetX = 0;
        BattleConfig.shakeCount++;
        if (BattleConfig.shakeCount > 2) {
          BattleConfig.shakeX = 0;
          BattleConfig.shakeCount = 0;
        }
      } else {
        this.offsetX++;
      }
    }
    // The vertical shake runs the other way: offsetY goes -1, -2, then 0. Both axes add to the
    // same shakeCount, so shaking both at once ends sooner.
    if (BattleConfig.shakeY == 1) {
      if (this.offsetY < -1) {
        this.offsetY = 0;
        BattleConfig.shakeCount++;
        if (BattleConfig.shakeCount > 2) {
          BattleConfig.shakeY = 0;
          BattleConfig.shakeCount = 0;
        }
      } else {
        this.offsetY--;
      }
    }
    // Publishes the camera position for other drawing code; drawX and drawY keep a copy for
    // drawLayers.
    BattleConfig.cameraX = this.targetX + this.offsetX;
    BattleConfig.cameraY = this.targetY + this.offsetY;
    this.drawX = BattleConfig.cameraX;
    this.drawY = BattleConfig.cameraY;
    this.drawLayers();
    g.setClip(0, 0, Display2.width, Display2.height);
    g.drawImage(this.buffer, 0, 0, 20);
    
    // Caves never create sprites or loadingPaths, so this guard is required.
    if (this.sceneType != 4) {
      for (int i = 0;i < this.sprites.length; i++) {
        // Each sprite draws with the loading image chosen by its own getFrame, which must stay
        // within 0..4.
        this.sprites[i].draw(g, this.spriteStates[i].x, this.spriteStates[i].y, ResourceLoader.loadImage(this.loadingPaths[this.sprites[i].getFrame()]));
      }
    }
  }

  /**
   * 初始化背景
   */
  private void initLayers() {
    String[] layers = {
      "/res/battle/bg/snow/0", 
      "/res/battle/bg/snow/1", 
      "/res/battle/bg/snow/2", 
      "/res/battle/bg/snow/3"
    };
    // Scene 2 keeps the snow sky (layer 0) and uses tree layers for the rest; scene 3 uses the
    // tree sky with field layers; scene 4 is all cave; any other value stays snow.
    if (this.sceneType == 2) {
      layers[1] = "/res/battle/bg/tree/1";
      layers[2] = "/res/battle/bg/tree/2";
      layers[3] = "/res/battle/bg/tree/3";
    } else if (this.sceneType == 3) {
      layers[0] = "/res/battle/bg/tree/0";
      layers[1] = "/res/battle/bg/field/1";
      layers[2] = "/res/battle/bg/field/2";
      layers[3] = "/res/battle/bg/field/3";
    } else if (this.sceneType == 4) {
      layers[0] = "/res/battle/bg/cave/0";
      layers[1] = "/res/battle/bg/cave/1";
      layers[2] = "/res/battle/bg/cave/2";
      layers[3] = "/res/battle/bg/cave/3";
    }
    this.layerPaths = new String[layers.length];
    for (int i = 0;i < layers.length; i++) {
      this.layerPaths[i] = layers[i];
    }
    ResourceLoader.preload(layerPaths);
    this.layerXs = new int[4];
    this.layerYs = new int[4];
    int xBase = -50;
    int yBase = 40;
    // Base offsets are x -50/y 40 for snow, x -50/y -10 for scene 2, and x 0/y -30 for scenes 3
    // and 4; GlyphRenderer.addRandom then spreads each layer around its base.
    if (this.sceneType == 3 || this.sceneType == 4) {
      yBase = -30;
      xBase = 0;
    } else if (this.sceneType == 2) {
      yBase = -10;
    }
    for (int i = 0;i < this.layerXs.length; i++) {
      this.layerXs[i] = GlyphRenderer.addRandom(xBase, 100);
    }
    for (int i = 0;i < this.layerYs.length; i++) {
      // Odd-numbered entries sit 20 px lower than even ones.
      this.layerYs[i] = i % 2 * 20 + GlyphRenderer.addRandom(yBase, 10);
    }
    if (this.sceneType != 4) {
      this.loadingPaths = new String[5];
      for (int i = 0;i < this.loadingPaths.length; i++) {
        this.loadingPaths[i] = new StringBuffer().append("/res/load/").append(i).toString();
      }
      ResourceLoader.preload(this.loadingPaths);
      this.sprites = new FrameTicker[3];
      this.spriteStates = new Status[this.sprites.length];
      for (int i = 0;i < this.sprites.length; i++) {
        this.sprites[i] = new FrameTicker();
        this.spriteStates[i] = new Status();
        // Sprites spread out from mid-screen about 43 px apart (i*87/2 gives 0, 43, 87), plus
        // random jitter. One that would start within 43 px of the right edge is pinned at width -
        // 43 and gets a different y range.
        this.spriteStates[i].x = (short) (Display2.width / 2 + i * 87 / 2 + GlyphRenderer.addRandom(-40, 80));
        if (this.spriteStates[i].x < Display2.width - 43) {
          this.spriteStates[i].y = (short) (i % 2 * -89 + GlyphRenderer.addRandom(-60, 40) + ResourceLoader.loadImage(this.loadingPaths[0]).getHeight());
        } else {
          this.spriteStates[i].x = (short) (Display2.width - 43);
          this.spriteStates[i].y = (short) (-89 + GlyphRenderer.addRandom(0, 40) + ResourceLoader.loadImage(this.loadingPaths[0]).getHeight());
        }
      }
    }
  }

  /**
   * 绘制背景
   */
  private void drawLayers() {
    // The sky is filled light blue, or black in caves.
    int darkColor = 0x8dd6f7;
    if (this.sceneType == 4) {
      darkColor = 0;
    }
    this.bufferGraphics.setColor(darkColor);
    this.bufferGraphics.fillRect(0, 0, Display2.width, Display2.height);
    // The clip stops the layers 40 px below the ground line, shifted by the camera's y.
    this.bufferGraphics.setClip(0, 0, Display2.width, BattleConfig.groundY + 40 + BattleConfig.cameraY);
    // Parallax speeds: the sky moves at 1/5 of the camera x, layer 1 at 1/3, the repeated layer 3
    // at 1/2, and layer 2 at full speed. Drawing order puts layer 2 in front.
    this.drawTiled(this.bufferGraphics, ResourceLoader.loadImage(this.layerPaths[0]), this.drawX / 5, this.drawY, 0, 0, 0);
    this.drawTiled(
      this.bufferGraphics, 
      ResourceLoader.loadImage(this.layerPaths[1]), 
      this.drawX / 3, 
      this.drawY + 5, 
      0, 
      BattleConfig.horizonY - ResourceLoader.loadImage(this.layerPaths[1]).getHeight(), 
      this.sceneType == 4 ? this.layerXs[0] : 0
    );
    // Draws layer 3 four times, each copy shifted by one image width and by its own random x/y
    // from initLayers, with a full screen width of gap between tiles.
    for (int i = 0;i < this.layerXs.length; i++) {
      this.drawTiled(
        this.bufferGraphics, 
        ResourceLoader.loadImage(this.layerPaths[3]), 
        this.drawX / 2 + ResourceLoader.loadImage(this.layerPaths[3]).getWidth() * i, 
        this.drawY, 
        this.layerXs[i], 
        BattleConfig.horizonY - ResourceLoader.loadImage(this.layerPaths[3]).getHeight() + 5 + this.layerYs[i], 
        Display2.width
      );
    }
    this.drawTiled(this.bufferGraphics, ResourceLoader.loadImage(this.layerPaths[2]), this.drawX, this.drawY, 0, BattleConfig.horizonY - ResourceLoader.loadImage(this.layerPaths[2]).getHeight() + 5, 0);
    this.bufferGraphics.setClip(0, 0, Display2.width, Display2.height);
  }
  
  /**
   * 绘制图片
   * @param graphics 位图绘制
   * @param image 图片
   * @param x X坐标
   * @param y Y坐标
   * @param offX X偏移
   * @param offY Y偏移
   * @param space 间距
   */
  private void drawTiled(Graphics graphics, Image image, int x, int y, int offX, int offY, int space) {
    // count tiles of width plus gap cover the screen with one to spare. x is folded into 0..period
    // so that two runs of copies, one from x and one a period earlier, cover both sides. E.g. w
    // 60, space 0, width 176 give count 3 and period 180, so x -20 becomes 160.
    int w = image.getWidth();
    int count = Display2.width / (w + space) + 1;
    if (x > count * (w + space)) {
      x = x % (count * (w + space)) - (count * (w + space));
    }
    if (x < 0) {
      x = (count * (w + space)) + (x % (count * (w + space)));
    }
    for (int i = 0;i <= count; i++) {
      int drawX = x + this.offsetX + i * (w + space) + offX;
      int drawY = y + this.offsetY + offY;
      this.drawImageIfVisible(image, drawX, drawY, w);
      this.drawImageIfVisible(image, x - count * (w + space) + this.offsetX + i * (w + space) + offX, drawY, w);
    }
  }
  
  /**
   * 绘制图片
   * @param image 图片
   * @param x X坐标
   * @param y Y坐标
   * @param width 图片宽度
   */
  private void drawImageIfVisible(Image image, int x, int y, int width) {
    // Draws only when x lies within one image width of the screen on either side.
    if (x >= -width && x <= Display2.width + width) {
      this.bufferGraphics.drawImage(image, x, y, 20);
    }
  }
}
