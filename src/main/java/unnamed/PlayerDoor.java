/*
 * A BaseSprite that plays an opening sequence of door frames and then draws the player sprite
 * clipped to the doorway, with a scrolling strip layered under and over it. The four states pick
 * the layout: states 0 and 3 share one drawing path, and states 1 and 2 share a mirrored one.
 * While GameScene.battleMode is 2, frameIndex advances to 7. Reaching 7 sets battleMode to 3,
 * which makes the player visible. start must run before the first draw, because draw reads the
 * player.
 */
package unnamed;

import engineModule.Display2;

import javax.microedition.lcdui.Graphics;

public final class PlayerDoor
  extends BaseSprite
{
  /**
   * Entries 0 to 7 are the frames picked by frameIndex. Entry 8 is the strip image, drawn only
   * once frame 7 is reached.
   */
  private String[] doorPaths = {
    "/res/door/1", "/res/door/2", "/res/door/3", "/res/door/4", "/res/door/5", "/res/door/6", "/res/door/7", "/res/door/8", "/res/door/9" };
  public int originX;
  public int originY;
  public int clipX;
  public int clipY;
  private byte frameTick;
  /**
   * Starts at -1 so that the first advance shows frame 0, and it never goes above 7.
   */
  private byte frameIndex = -1;
  /**
   * Rows 0 to 7 are (dx, dy) offsets from the origin for each frame; for example, frame 0 sits 7
   * right and 45 down. Rows 8 and 9 place the strip's two layers.
   */
  private byte[][] offsets = 
  
    {
    {
7, 45 }
, 
    {
7, 39 }
,{ 0, 29 }
,{ 0, 16 }
,{ 0, 8 }
, { 0, 0 }, { 0, 0 }, { 0, 0 }
    , { 9, 4 }
, { 16, 11 } };
  
  /**
   * Scroll position of the strip, from 0 to 41. It grows by one each paint once the door is open.
   */
  private byte bobOffset;
  /**
   * Used only by depth.
   */
  public short extraOffset;
  
  /**
   * Layout selector from 0 to 3, also handed to the player as its starting direction in start.
   */
  public byte state;
  
  private Anchor player;
  
  /**
   * Layout offsets are set on the first paint only; states 0 and 1 move the player then, so
   * start must run before it.
   */
  private boolean needsSetup = true;
  /**
   * offsetX and offsetY move the door frames, the strip and depth. The pivots move only the strip
   * and stay 0 in states 1 and 2.
   */
  private byte offsetX = 0;
  private byte offsetY = 0;
  private byte pivotX = 0;
  private byte pivotY = 0;
  






  public PlayerDoor() { this.width = 42;
    this.height = 56;
  }
  
  /**
   * Returns a 1×1 box at (0, 0), whatever the sprite's size.
   */
  public final int[] getBounds()
  {
    int[] arrayOfInt = new int[4];
    arrayOfInt[2] = 1;
    arrayOfInt[3] = 1;
    return arrayOfInt;
  }
  
  /**
   * Builds the player only once, from the origin and state current at that call, so set them
   * before calling.
   */
  public final void start() {
    if (this.player == null) {
      this.player = new Anchor(ResourceLoader.loadImage("/res/game/player/si"), 0);
      this.player.x = this.originX;
      this.player.y = this.originY;
      this.player.setDirection(this.state);
    }
  }
  
  /**
   * Sort key: origin y plus the layout offsetY, the 56 px height and extraOffset. With originY 100
   * in state 0 after the first paint, this is 100 - 15 + 56 = 141.
   */
  public final int depth()
  {
    return this.originY + this.offsetY + 56 + this.extraOffset;
  }
  




  public final void draw(Graphics paramGraphics, int x, int y)
  {
    // The clip is reset first so that no clip left over from other drawing cuts off the door.
    paramGraphics.setClip(0, 0, Display2.width, Display2.height);
    switch (this.state)
    {
    case 0: 
    case 3: 
      // the door opens one frame every third paint during phase 2
      if ((GameScene.battleMode == 2) && (this.frameTick++ % 3 == 0) && (this.frameIndex < 7)) {
        this.frameIndex++;
      }
      if (this.needsSetup)
      {
        switch (this.state)
        {
        // State 0 also moves the player 20 px left of the origin and turns it to direction 3;
        // state 3 leaves the player where start put it.
        case 0: 
          this.offsetX = -30;
          this.offsetY = -15;
          this.pivotX = 8;
          this.pivotY = 3;
          this.player.x = (this.originX - 20);
          this.player.setDirection((byte)3);
          break;
        case 3: 
          this.offsetX = -10;
          this.offsetY = -15;
          this.pivotX = 8;
          this.pivotY = 3;
        }
        this.needsSetup = false;
      }
      // Strip layer from offsets row 9, in a 7×30 column. It is drawn before the door frame, so
      // the frame covers it.
      if (((this.state == 0) || (this.state == 3)) && (this.frameIndex == 7))
      {
        paramGraphics.setClip(this.originX + this.offsets[9][0] + this.offsetX + this.pivotX, this.originY + this.offsets[9][1] + this.offsetY + this.pivotY, 7, 30);
        // The two copies sit 41 px apart and follow bobOffset, so the strip moves down and repeats
        // once bobOffset wraps.
        paramGraphics.drawImage(ResourceLoader.loadImage(this.doorPaths[8]), this.originX + this.offsets[9][0] + this.offsetX + this.pivotX, this.originY + this.offsets[9][1] + this.bobOffset + this.offsetY + this.pivotY, 0);
        paramGraphics.drawImage(ResourceLoader.loadImage(this.doorPaths[8]), this.originX + this.offsets[9][0] + this.offsetX + this.pivotX, this.originY + this.offsets[9][1] + this.bobOffset + this.offsetY + this.pivotY - 41, 0);
      }
      switch (this.state)
      {
      case 0: 
      case 3: 
        paramGraphics.setClip(0, 0, Display2.width, Display2.height);
        // Current door frame at its offsets row plus the layout offset. The last drawFrame
        // argument is 1 here and 0 in states 1 and 2.
        ResourceLoader.drawFrame(paramGraphics, ResourceLoader.loadImage(this.doorPaths[this.frameIndex]), this.originX + this.offsets[this.frameIndex][0] + this.offsetX, this.originY + this.offsets[this.frameIndex][1] + this.offsetY, 0, 1, 20, 1);
      }
      // The player is drawn in the intersection of a layout clip and its own bounds. In state 0
      // the layout clip is the full screen. In state 3 it runs from the row 8 x to clipX and is 60
      // px tall.
      if (GameScene.battleMode >= 3)
      {
        switch (this.state)
        {
        case 0: 
          paramGraphics.setClip(0, 0, Display2.width, Display2.height);
          break;
        case 3: 
          paramGraphics.setClip(this.originX + this.offsets[8][0] + this.offsetX, this.originY + this.offsetY, this.clipX - this.originX, 60);
        }
        paramGraphics.clipRect(this.player.x, this.player.y, this.player.width, this.player.height);
        this.player.draw(paramGraphics, this.player.x, this.player.y);
      }
      // Strip layer from offsets row 8, starting 5 px lower in a 25 px column. It is drawn after
      // the player, so it covers it.
      if (((this.state == 0) || (this.state == 3)) && (this.frameIndex == 7))
      {
        paramGraphics.setClip(this.originX + this.offsets[8][0] + this.offsetX + this.pivotX, this.originY + this.offsets[8][1] + this.offsetY + this.pivotY + 5, 7, 25);
        paramGraphics.drawImage(ResourceLoader.loadImage(this.doorPaths[8]), this.originX + this.offsets[8][0] + this.offsetX + this.pivotX, this.originY + this.offsets[8][1] + this.bobOffset + this.offsetY + this.pivotY, 0);
        paramGraphics.drawImage(ResourceLoader.loadImage(this.doorPaths[8]), this.originX + this.offsets[8][0] + this.offsetX + this.pivotX, this.originY + this.offsets[8][1] + this.bobOffset + this.offsetY + this.pivotY - 41, 0);
      }
      if (this.frameIndex == 7)
      {
        // Moving to mode 3 turns on the player drawing above from the next paint.
        if (GameScene.battleMode == 2) {
          GameScene.battleMode = 3;
        }
        // scroll the overlay strip and wrap after one image height
        this.bobOffset++;
        if (this.bobOffset > 41) {
          this.bobOffset = 0;
        }
      }
      break;
    case 1: 
    case 2: 
      if ((GameScene.battleMode == 2) && (this.frameTick++ % 3 == 0) && (this.frameIndex < 7)) {
        this.frameIndex++;
      }
      if (this.needsSetup)
      {
        switch (this.state)
        {
        case 1: 
          // State 1 raises the door 20 px and puts the player 20 px right of the origin, facing
          // direction 2. State 2 only shifts the door.
          this.offsetX = 0;
          this.offsetY = -20;
          this.player.x = (this.originX + 20);
          this.player.setDirection((byte)2);
          break;
        case 2: 
          this.offsetX = -20;
          this.offsetY = -15;
        }
        this.needsSetup = false;
      }
      // Mirrors the state 0 and 3 path with rows 8 and 9 swapped, and the strip shifted 2 px
      // further right.
      if (((this.state == 2) || (this.state == 1)) && (this.frameIndex == 7))
      {
        paramGraphics.setClip(this.originX + this.offsets[8][0] + this.offsetX + this.pivotX + 2, this.originY + this.offsets[8][1] + this.offsetY + this.pivotY, 7, 30);
        paramGraphics.drawImage(ResourceLoader.loadImage(this.doorPaths[8]), this.originX + this.offsets[8][0] + this.offsetX + this.pivotX + 2, this.originY + this.offsets[8][1] + this.bobOffset + this.offsetY + this.pivotY, 0);
        paramGraphics.drawImage(ResourceLoader.loadImage(this.doorPaths[8]), this.originX + this.offsets[8][0] + this.offsetX + this.pivotX + 2, this.originY + this.offsets[8][1] + this.bobOffset + this.offsetY + this.pivotY - 41, 0);
      }
      switch (this.state)
      {
      case 1: 
      case 2: 
        paramGraphics.setClip(0, 0, Display2.width, Display2.height);
        ResourceLoader.drawFrame(paramGraphics, ResourceLoader.loadImage(this.doorPaths[this.frameIndex]), this.originX + this.offsets[this.frameIndex][0] + this.offsetX, this.originY + this.offsets[this.frameIndex][1] + this.offsetY, 0, 1, 20, 0);
      }
      if (GameScene.battleMode >= 3)
      {
        switch (this.state)
        {
        case 1: 
          // State 1 uses a player-wide column from clipX, 100 px tall. State 2 clips from (clipX,
          // clipY) to originX, 40 px tall.
          paramGraphics.setClip(this.clipX, this.originY + this.offsetY, this.player.width, 100);
          break;
        case 2: 
          paramGraphics.setClip(this.clipX, this.clipY, this.originX - this.clipX, 40);
        }
        paramGraphics.clipRect(this.player.x, this.player.y, this.player.width, this.player.height);
        this.player.draw(paramGraphics, this.player.x, this.player.y);
      }
      if (((this.state == 2) || (this.state == 1)) && (this.frameIndex == 7))
      {
        paramGraphics.setClip(this.originX + this.offsets[9][0] + this.offsetX + this.pivotX + 2, this.originY + this.offsets[9][1] + this.offsetY + this.pivotY, 7, 30);
        paramGraphics.drawImage(ResourceLoader.loadImage(this.doorPaths[8]), this.originX + this.offsets[9][0] + this.offsetX + this.pivotX + 2, this.originY + this.offsets[9][1] + this.bobOffset + this.offsetY + this.pivotY, 0);
        paramGraphics.drawImage(ResourceLoader.loadImage(this.doorPaths[8]), this.originX + this.offsets[9][0] + this.offsetX + this.pivotX + 2, this.originY + this.offsets[9][1] + this.bobOffset + this.offsetY + this.pivotY - 41, 0);
      }
      if (this.frameIndex == 7)
      {
        if (GameScene.battleMode == 2) {
          GameScene.battleMode = 3;
        }
        this.bobOffset++;
        if (this.bobOffset > 41) {
          this.bobOffset = 0;
        }
      }
      break;
    }
  }
  
  /**
   * Returns the player sprite, which is null until start runs.
   */
  public final Anchor rival() {
    return this.player;
  }
}
