/*
 * Draws framed UI pieces: a frame image with a second image or a text string inset from its corner
 * by (9, 4). When the content is wider than the frame's inner width, a second copy of the frame is
 * drawn shifted right and clipped, which widens the frame. GlyphRenderer.resetClip is called after
 * each clipped frame copy, before the content is drawn. drawAt keeps its own position between
 * calls and eases it toward the target, so it animates only when called on every frame.
 */
package unnamed;

import engineModule.Display2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameDrawer
{
  private byte iconOffsetX = 9;
  private byte iconOffsetY = 4;
  
  private int drawX;
  private int drawY;
  
  private byte clipWidth = 55;
  private byte clipHeight = 26;
  
  public final void drawPair(Graphics paramGraphics, Image paramImage1, Image paramImage2, int paramInt1, int paramInt2)
  {
    // Anchor 0 is treated as TOP|LEFT, so both images are placed by their top-left corners.
    paramGraphics.drawImage(paramImage1, paramInt1, paramInt2, 0);
    paramGraphics.drawImage(paramImage2, paramInt1 + this.iconOffsetX, paramInt2 + this.iconOffsetY, 0);
  }
  
  public final void drawPairOffset(Graphics paramGraphics, Image paramImage1, Image paramImage2, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    paramGraphics.drawImage(paramImage1, paramInt1, paramInt2, 0);
    paramGraphics.drawImage(paramImage2, paramInt1 + this.iconOffsetX + paramInt3, paramInt2 + this.iconOffsetY, 0);
  }
  

  public final void drawLabel(Graphics paramGraphics, Image paramImage, String paramString, int paramInt1, int paramInt2)
  {
    paramGraphics.drawImage(paramImage, paramInt1, paramInt2, 0);
    int i;
    // The text width is the character count times Display2.charWidth, and it is compared with the
    // frame width minus 9 px on each side. With a 73 px frame (inner width 55) and 10 characters
    // of 6 px, the text is 60 px wide. The frame copy is then shifted right by 5 px and clipped
    // from x+45, and the text is centred at x+39.
    if ((i = paramString.length() * Display2.charWidth) > paramImage.getWidth() - (this.iconOffsetX << 1))
    {
      paramGraphics.setClip(paramInt1 + this.clipWidth - 10, paramInt2, i + 10, this.clipHeight);
      paramGraphics.drawImage(paramImage, paramInt1 + (i - (paramImage.getWidth() - (this.iconOffsetX << 1))), paramInt2, 0);
      GlyphRenderer.resetClip(paramGraphics);
      paramGraphics.drawString(paramString, paramInt1 + this.iconOffsetX + (i >> 1), paramInt2 + this.iconOffsetY, 17);
    }
    else
    {
      // Text that fits is centred on the full frame width, with anchor 17 meaning HCENTER|TOP.
      paramGraphics.drawString(paramString, paramInt1 + (paramImage.getWidth() >> 1), paramInt2 + this.iconOffsetY, 17);
    }
  }
  
  public final void drawClippedPair(Graphics paramGraphics, Image paramImage1, Image paramImage2, int paramInt1, int paramInt2)
  {
    paramGraphics.drawImage(paramImage1, paramInt1, paramInt2, 0);
    if (paramImage2.getWidth() > paramImage1.getWidth() - (this.iconOffsetX << 1))
    {
      // The shift is half the overflow, because the shift binds after the subtraction. An 80 px
      // image on a 73 px frame gives (80 - 55) >> 1 = 12, so the frame copy and the image start at
      // x+21.
      int i = paramImage2.getWidth() - (paramImage1.getWidth() - (this.iconOffsetX << 1)) >> 1;
      paramGraphics.setClip(paramInt1 + i + this.iconOffsetX, paramInt2, paramInt1 + this.iconOffsetX + this.clipWidth, this.clipHeight);
      paramGraphics.drawImage(paramImage1, paramInt1 + i + this.iconOffsetX, paramInt2, 0);
      GlyphRenderer.resetClip(paramGraphics);
      paramGraphics.drawImage(paramImage2, paramInt1 + this.iconOffsetX + i, paramInt2 + this.iconOffsetY, 0);
    }
    else
    {
      paramGraphics.drawImage(paramImage2, paramInt1 + this.iconOffsetX, paramInt2 + this.iconOffsetY, 0);
    }
  }
  
  public static void drawMarker(Graphics paramGraphics, Image paramImage, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // Fills a 3 px vertical bar ending at column x in the current colour, then centres the image
    // on (x, paramInt4) with anchor 3.
    paramGraphics.fillRect(paramInt1 - 2, paramInt2, 3, paramInt3);
    paramGraphics.drawImage(paramImage, paramInt1, paramInt4, 3);
  }
  

  public final void drawAt(Graphics paramGraphics, Image paramImage, int paramInt1, int paramInt2)
  {
    // The stored position starts at (0, 0), so the first call eases from the top-left corner.
    // Anchor 36 places the image by its bottom-left corner.
    this.drawX = GameUtil.easeToward(paramInt1, this.drawX);
    this.drawY = GameUtil.easeToward(paramInt2, this.drawY);
    paramGraphics.drawImage(paramImage, this.drawX, this.drawY, 36);
  }
}
