/*
 * A modal help window with two modes. In text mode it shows a passage, either read by index from
 * the packed resource /res/help.png or passed in, paged by GlyphRenderer with a scroll marker. In
 * choice mode it asks whether to turn on beginner tips. onPaint draws only once window.drawFrame
 * returns false, and onKeyPressed moves the page or selection and closes by clearing window.open.
 * onUpdate waits for the panel's timer to run out, then switches scenes and, in text mode,
 * optionally shows nextScreen.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import engineModule.Display2;
import engineModule.Scene;
import engineModule.SceneStack;

//帮助文本窗口
//选择模式下询问是否开启新手提示，结果保存到 flags
public final class HelpScreen2 extends Scene {
    /**
     * Panel frame images, plus the scroll marker image at index 2.
     */
    private String[] iconPaths;
    private String text;
    /**
     * Two prompt lines, drawn centred one above the other in choice mode.
     */
    private String choiceLabels[];
    private String[] imagePaths;
    /**
     * Scene shown after this one closes in text mode; it is cleared once used.
     */
    private Scene nextScreen;
    private boolean choiceMode;
    /**
     * Width used to lay out the two choice buttons and to centre the cursor under the selected
     * one.
     */
    private byte buttonSize;
    /**
     * 0 selects the left button and 1 the right; confirming with 1 sets the flag.
     */
    private byte selectedIndex;
    private FrameDrawer textRenderer;
    private short cursorX;
    private short cursorY;
    private Panel window;
    private int padding;
    private int contentWidth;
    private int textX;
    private int textY;
    /**
     * Content height of the panel: six lines in text mode and four in choice mode, each line being
     * the font height plus 2.
     */
    private int rowHeight;
    private PlayerCharacter player;
    private String[] fontPaths;

    public HelpScreen2(int helpIndex, Scene nextScreen) {
        iconPaths = new String[]{"/res/part/9G", "/res/part/9GT", "/res/part/xia"};
        text = "影响好感增长率的属性：主角的魅力，影响好感增长率的属性：主角的魅力，单位的结合度和NPC得性格，可爱，善影响好感增长率的属性：主角的魅力，单位的结合度和NPC得性格，可爱，善影响好感增长率的属性：主角的魅力，单位的结合度和NPC得性格，可爱，善单位的结合度和NPC得性格，可爱，善良，孤高，热情，冷漠，无。";
        choiceLabels = new String[]{"是否开启", "新手提示?"};
        imagePaths = new String[]{"/res/part/yf", "/res/part/bf", "/res/part/m"};
        fontPaths = new String[]{"/res/rfont/44", "/res/rfont/45"};
        padding = 4;
        contentWidth = Display2.width - padding * 3;
        textX = padding + 10;
        buttonSize = (byte) 55;

        // init runs before nextScreen is set, and it may replace text with the loaded help entry.
        init(helpIndex);
        this.nextScreen = nextScreen;
    }

    public HelpScreen2(int helpIndex, String text) {
        iconPaths = new String[]{"/res/part/9G", "/res/part/9GT", "/res/part/xia"};
        this.text = "影响好感增长率的属性：主角的魅力，影响好感增长率的属性：主角的魅力，单位的结合度和NPC得性格，可爱，善影响好感增长率的属性：主角的魅力，单位的结合度和NPC得性格，可爱，善影响好感增长率的属性：主角的魅力，单位的结合度和NPC得性格，可爱，善单位的结合度和NPC得性格，可爱，善良，孤高，热情，冷漠，无。";
        choiceLabels = new String[]{"是否开启", "新手提示?"};
        imagePaths = new String[]{"/res/part/yf", "/res/part/bf", "/res/part/m"};
        fontPaths = new String[]{"/res/rfont/44", "/res/rfont/45"};
        padding = 4;
        contentWidth = Display2.width - padding * 3;
        textX = padding + 10;
        buttonSize = (byte) 55;

        // init(-1) skips loading, and the passed text then overwrites the built-in text.
        init(-1);
        this.text = text;
    }

    private void init(int helpIndex) {
        this.textRenderer = new FrameDrawer();
        this.window = new Panel(null, null, padding, contentWidth);
        ResourceLoader.preload(this.iconPaths);
        // For example, a 12-pixel font gives (12 + 2) * 6 = 84, and textY centres that height on
        // screen, then moves it 16 lower.
        this.rowHeight = (Display2.fontHeight + 2) * 6;
        this.textY = ((Display2.height - rowHeight) >> 1) + 16;

        GlyphRenderer.scrolling = false;
        ResourceLoader.preload(this.iconPaths);
        ResourceLoader.preload(imagePaths);
        ResourceLoader.preload(this.fontPaths);
        ResourceLoader.preload("/res/rfont/6");
        if (helpIndex >= 0) {
            loadHelpText(helpIndex);
        }

    }

    public HelpScreen2(PlayerCharacter player) {
        iconPaths = new String[]{"/res/part/9G", "/res/part/9GT", "/res/part/xia"};
        text = "影响好感增长率的属性：主角的魅力，影响好感增长率的属性：主角的魅力，单位的结合度和NPC得性格，可爱，善影响好感增长率的属性：主角的魅力，单位的结合度和NPC得性格，可爱，善影响好感增长率的属性：主角的魅力，单位的结合度和NPC得性格，可爱，善单位的结合度和NPC得性格，可爱，善良，孤高，热情，冷漠，无。";
        choiceLabels = new String[]{"是否开启", "新手提示?"};
        choiceMode = true;
        imagePaths = new String[]{"/res/part/yf", "/res/part/bf", "/res/part/m"};
        fontPaths = new String[]{"/res/rfont/44", "/res/rfont/45"};
        padding = 4;
        contentWidth = Display2.width - padding * 3;
        textX = padding + 10;
        buttonSize = (byte) 55;

        this.textRenderer = new FrameDrawer();
        this.window = new Panel(null, null, padding, contentWidth);
        ResourceLoader.preload(this.iconPaths);
        ResourceLoader.preload(imagePaths);
        ResourceLoader.preload(this.fontPaths);
        ResourceLoader.preload("/res/rfont/6");

        // Four lines instead of six: (fontHeight + 2) << 2.
        rowHeight = (Display2.fontHeight + 2) << 2;
        textY = ((Display2.height - rowHeight) >> 1) + 16;
        this.player = player;
    }

    /**
     * Entries are numbered from 1, so the index is decremented first. The first skip consumes 4 *
     * index + 4 bytes and readInt 4 more, so the second skip lands at the stored value plus 2 *
     * index. For example, entry 1 reads the int at byte 4 and jumps straight to that offset. A
     * short is discarded and the UTF string becomes the text. On IOException the text is left
     * unchanged, and the method always returns null.
     */
    private String loadHelpText(int helpIndex) {
        helpIndex--;
        DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/res/help.png"));
        try {
            dis.skip((helpIndex << 2) + 4);
            dis.skip(dis.readInt() - (helpIndex << 1) - 8);
            dis.readShort();
            this.text = dis.readUTF();
            System.out.println(new StringBuffer(String.valueOf((Object) null)).append("strtext").toString());
            dis.close();
            this.text = replaceEscapes(this.text);
        } catch (IOException e) {
        }
        return null;
    }
	
	//转义符
    private static String replaceEscapes(String original) {
        while (original.indexOf("\\n") != -1) {
            int index = original.indexOf("\\n");
            original = new StringBuffer(String.valueOf(original.substring(0, index))).append('\n').append(original.substring(index + 2)).toString();
        }
        return original;
    }

    public final void onPaint(Graphics canvas) {
        Graphics g = canvas;
        // Nothing else is drawn while window.drawFrame returns true.
        if (window.drawFrame(g, rowHeight, 16)) {
            return;
        }
        this.textRenderer.drawClippedPair(g, ResourceLoader.loadImage(imagePaths[0]), ResourceLoader.loadImage("/res/rfont/6"), this.window.x, this.window.y - 16);
        if (choiceMode) {
            for (int i = 0; i < 2; i++) {
                if (this.selectedIndex == i) {
                    // Button i's left edge is window.x + 4 + i * (width - buttonSize - 4), so
                    // button 1 is right-aligned. The cursor goes under the selected button's
                    // centre, rowHeight + 8 below the panel top. The selected button uses
                    // imagePaths[1] as its background and the other uses imagePaths[0].
                    this.cursorX = (short) (this.window.x + 4 + (this.buttonSize >> 1) + (this.window.width - this.buttonSize - 4) * i);
                    this.cursorY = (short) (this.window.y + this.rowHeight + 8);
                    this.textRenderer.drawPairOffset(g, ResourceLoader.loadImage(this.imagePaths[1]), ResourceLoader.loadImage(this.fontPaths[i]), this.window.x + 4 + (this.window.width - this.buttonSize - 4) * i, this.window.y + this.rowHeight - 5, 8, 0);
                } else {
                    this.textRenderer.drawPairOffset(g, ResourceLoader.loadImage(this.imagePaths[0]), ResourceLoader.loadImage(this.fontPaths[i]), this.window.x + 4 + (this.window.width - this.buttonSize - 4) * i, this.window.y + this.rowHeight - 5, 8, 0);
                }
            }
            canvas.setColor(8464399);
            g.drawString(this.choiceLabels[0], Display2.width >> 1, textY, 17);
            g.drawString(this.choiceLabels[1], Display2.width >> 1, textY + (Display2.fontHeight + 2), 17);
            this.textRenderer.drawAt(g, ResourceLoader.loadImage(this.imagePaths[2]), this.cursorX, this.cursorY);

        } else {

            // The scroll marker and the paging keys below read GlyphRenderer's static index and total
            // for this text.
            GlyphRenderer.drawText(g, this.textX, this.textY, this.contentWidth - 20, this.rowHeight - 32, this.text, 8464399);
            if (GlyphRenderer.pageCount > 1) {
                g.setColor(8464399);
                // The marker travels down rowHeight - 32 pixels from window.y + 16, in proportion
                // to index / (total - 1). The total > 1 guard keeps that divisor above zero. For
                // example, total 3, index 1 and rowHeight 84 place it 26 pixels down.
                FrameDrawer.drawMarker(g, ResourceLoader.loadImage(this.iconPaths[2]), Display2.width - 20, this.window.y + 16, this.rowHeight - 32, this.window.y + 16 + (this.rowHeight - 32) * GlyphRenderer.pageIndex / (GlyphRenderer.pageCount - 1));
            }
        }
    }

    public final void onUpdate() {

        // window and textRenderer are nulled here, so the scene must not be painted or updated
        // again after this point.
        if (!this.window.open && this.window.progress <= 0) {
            HelpScreen2 self = this;
			self.window = null;
			self.textRenderer = null;
			
            if (this.choiceMode) {
                SceneStack.switchTo(null);
            } else {
                // The current scene is closed first; then a background the size of the display is
                // created and nextScreen is shown. nextScreen is cleared so this happens only
                // once.
                SceneStack.switchTo(null);
                if (nextScreen != null) {
                    SceneStack.createBackground(Display2.width, Display2.height);
                    SceneStack.switchTo(nextScreen);
                    nextScreen = null;
                }
            }
        }

    }

    public final void onKeyPressed(int key) {
        if (choiceMode) {
            // Two key codes select the left button and two select the right. The selection is
            // clamped to 0 or 1 and never wraps.
            switch (key) {
                case 8:
                case 262144: {
                    if (selectedIndex > 0) {
                        selectedIndex = 0;
                    }
                }
                return;

                case 32:
                case 524288: {
                    if (selectedIndex < 1) {
                        selectedIndex = 1;
                    }
                }
                return;

                // This key ORs 1 into the roster flags whatever the selection, then closes.
                case 8192:
                    player.roster().tutorialFlags |= 1;
                    window.open = false;
                    break;

                case 16:
                case 4096:
                case 32768:
                    // Confirm keys set the flag only when the right button is selected; the window
                    // closes either way.
                    switch (selectedIndex) {
                        case 1:
                            player.roster().tutorialFlags |= 1;
                            break;
                        default:
                            break;
                    }
                    window.open = false;
                    break;
            }
            return;
        } else {
            // Two codes page back and two page forward, staying within 0 to total - 1. The others
            // close the window, and onUpdate finishes the exit.
            switch (key) {
                case 2:
                case 65536: {
                    if (GlyphRenderer.pageIndex > 0) {
                        GlyphRenderer.pageIndex--;
                    }
                }
                return;
                case 128:
                case 131072: {
                    if (GlyphRenderer.pageIndex < GlyphRenderer.pageCount - 1) {
                        GlyphRenderer.pageIndex++;
                    }
                }
                return;
                case 8192:
                    window.open = false;
                    break;
                case 16:
                case 4096:
                case 32768:
                    window.open = false;
                    break;
            }
            return;
        }
    }

}
