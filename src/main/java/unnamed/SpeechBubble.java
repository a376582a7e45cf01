/*
 * A modal scene that shows one line of text beside a bobbing image inside a Panel frame, and
 * closes after a short delay once a key is pressed. The constructor caches the images and decides
 * once whether the text fits on one line. onPaint then either draws it with a single drawString or
 * hands it to GlyphRenderer.drawText. onKeyPressed steps through GlyphRenderer's shared pageIndex and
 * pageCount before it pops the scene.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.Display2;
import engineModule.Scene;
import engineModule.SceneStack;

//对话框
public final class SpeechBubble extends Scene {
    private String text;
    private String imagePath;
    private Panel panel;
    private int tickCount;
    private int anchorX;
    private int anchorY;
    private boolean fitsInline; //如果字符串的像素长度小于屏幕宽度，即同一行内显示
    private int bobOffset;      //图片出现抖动
    private int bobTimer;

    public SpeechBubble(String text, int x, int y) {
        imagePath = "/res/part/m";

        this.fitsInline = false;
        this.bobOffset = 0;
        this.bobTimer = 0;
        this.text = text;
        this.anchorX = x;
        this.anchorY = y;
        String[] panelImages = {"/res/part/9G", "/res/part/9GT", "/res/part/0", "/res/part/2"};
        ResourceLoader.preload(imagePath);
        ResourceLoader.preload(panelImages);
        this.panel = new Panel(panelImages[0], panelImages[1], x - 80, 160);
        this.panel.centerY = y;

		//检查字符串的像素长度
        if (this.anchorX - 70 + this.text.length() * 20 <= Display2.width - 20) {
            fitsInline = true;
        }
    }

    public final void onPaint(Graphics canvas) {
        panel.drawFrame(canvas, 25, 100);

        GlyphRenderer.resetClip(canvas);
        canvas.setColor(7407367);
        if (this.fitsInline) {
            canvas.drawString(this.text, this.anchorX, anchorY - 8, 17);
        } else {
            GlyphRenderer.drawText(canvas, this.anchorX - 70, anchorY - 8, Display2.width - this.anchorX + 70 - 20, Display2.fontHeight, text, 7407367);
        }
        // Anchor 40 is BOTTOM|RIGHT, so the image's bottom-right corner sits at the computed
        // point, which moves down by bobOffset.
        canvas.drawImage(ResourceLoader.loadImage(imagePath), anchorX + 120 - ResourceLoader.loadImage(imagePath).getWidth() / 2, anchorY + BattleConfig.offsetY + bobOffset + 20, 40);

        // bobTimer counts 0 to 3 before it resets, so bobOffset advances once every four paints
        // and cycles 0, 1, 2.
        if (bobTimer > 2) {
            bobOffset++;
            if (bobOffset > 2) {
                bobOffset = 0;
            }
            bobTimer = 0;
        } else {
            bobTimer++;
        }

        tickCount++;
    }

    public final void onKeyPressed(int key) {
        // tickCount grows once per paint, so a key is ignored until four paints have passed since
        // the bubble opened or since the last accepted key. This stops a repeated key from racing
        // through the pages.
        if (tickCount > 3) {
            tickCount = 0;
            //分页显示，最后一页之后关闭
            if (this.fitsInline) {
                SceneStack.pushScene(null);
            } else if (GlyphRenderer.pageIndex >= GlyphRenderer.pageCount - 1) {
                // pageIndex is shared static state, so it is reset before closing so that the next
                // paged text starts on its first page.
                GlyphRenderer.pageIndex = 0;
                SceneStack.pushScene(null);
            } else {
                GlyphRenderer.pageIndex++;
            }
        }
    }
}
