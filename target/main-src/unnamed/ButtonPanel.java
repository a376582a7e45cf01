/*
 * Holds a two-layer button: a glyph image from /res/rfont/ chosen by the number passed in, drawn
 * over a shared frame image, at a fixed position. The constructor caches both images and preloads
 * the panel images, so its fields can be read right away.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 按钮选择
 */
public final class ButtonPanel {
    
    /**
     * 上层图片
     */
    Image upperImage;
    
    /**
     * 下层图片
     */
    Image lowerImage;
    
    /**
     * X坐标
     */
    int posX;
    
    /**
     * Y坐标
     */
    int posY;
    
    /**
     * 选择面板
     * @param path 字体图片编号
     * @param x X坐标
     * @param y Y坐标
     */
    public ButtonPanel(int path, int x, int y) {
        String path2;
        // The number picks the glyph file; e.g. 24 gives /res/rfont/24.
        ResourceLoader.preload(path2 = new StringBuffer().append("/res/rfont/").append(path).toString());
        this.upperImage = ResourceLoader.loadImage(path2);
        String path1 = "/res/part/yf";
        ResourceLoader.preload(path1);
        this.lowerImage = ResourceLoader.loadImage(path1);
        this.posX = x;
        this.posY = y;
        ResourceLoader.preload(new String[] {
          "/res/part/9G", 
          "/res/part/9GT",
          "/res/part/0", 
          "/res/part/2"
        });
    }
}
