/*
 * Loads a map image anchor from "/res/map/" plus the index and reports a top edge and hit box that
 * depend on the sprite's kind.
 */
package unnamed;

public final class TileMap2 extends BaseSprite {

  public TileMap2(int idx) {
    super();
    setImage(ResourceLoader.loadImage(
                                "/res/map/".concat(String.valueOf(idx))));
  }

  @Override
  public final int depth() {
    return kind == 89 || kind == 75 ? y : bottom();
  }
  
  // Hit box as {left, top, right, bottom}, depending on the kind.
  @Override
  public final int[] getBounds() {
    if (kind == 88 || kind == 90) {
      return new int[] {x, y + 16, x + width, y + height - 4 };        
    } else if (kind == 89) {
      return new int[] {x - 1, y, x + width, y + height - 3 };
    } 
    if (kind == 83 || kind == 84 || kind == 86) {
      return new int[] {x - 1, y, x + width, y + height - 5};
    }  
    
    if(kind == 186){
        
    return new int[] { x, y + 6, x + width, y + height - 1};
    }
    // Any other kind gets a 15-pixel-high strip at the bottom. For example, with left 10, top 20,
    // width 32 and height 48, kind 88 gives {10, 36, 42, 64} and the default gives {10, 52, 42,
    // 67}.
    return new int[] { x , y + height - 16, x + width, y + height - 1 };
  }
  
}
