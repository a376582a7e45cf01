/*
 * Wraps a package-visible Vector that the constructor creates empty.
 */
package unnamed;

import java.util.Vector;

/**
 * 信息清单
 */
public final class ItemList {
    
    /**
     * 列表
     */
    Vector items;
    
    /**
     * 清单
     */
    public ItemList() {
        this.items = new Vector();
    }
}
