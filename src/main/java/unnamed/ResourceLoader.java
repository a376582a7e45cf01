/*
 * The one static image cache. A key is a jar path without extension; its file is key + ".png".
 * loadImage loads a key on first use and hands back the same Image until the key is unloaded.
 * preload goes through ResourceCache, which tracks the keys already requested.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ResourceLoader {

  private static Hashtable images = new Hashtable();

  public static Image loadImage(String key) {
    if (key == null) {
      return null;
    }
    Image image = (Image) images.get(key);
    if (image == null) {
      try {
        image = Image.createImage(key + ".png");
        images.put(key, image);
      } catch (Exception e) {
        System.out.println(key + " is not found");
      }
    }
    return image;
  }

  public static void preload(String key) {
    ResourceCache.load(key);
  }

  public static void preload(String[] keys) {
    ResourceCache.loadAll(keys);
  }

  // Frames prefix + 0 .. prefix + (count - 1).
  public static Image[] loadFrames(String prefix, int count) {
    Image[] frames = new Image[count];
    for (int i = 0; i < count; i++) {
      frames[i] = loadImage(prefix + i);
    }
    return frames;
  }

  public static void unload(String key) {
    images.remove(key);
    if (ResourceCache.loaded != null) {
      ResourceCache.loaded.remove(key);
    }
  }

  public static void unloadAll() {
    images.clear();
    ResourceCache.clearAll();
  }

  /**
   * Draws frame `frame` of an image holding frameCount equal frames side by side, placed by a
   * MIDP anchor; transform 1 mirrors it.
   */
  public static void drawFrame(Graphics g, Image image, int x, int y, int frame, int frameCount, int anchor, int transform) {
    int w = image.getWidth() / frameCount;
    g.drawRegion(image, frame * w, 0, w, image.getHeight(), transform == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, anchor);
  }
}
