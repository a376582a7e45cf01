/*
 * Wraps a package-visible Vector that the constructor creates empty; a battle unit keeps its
 * cards' command sets in one.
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

    /** The command sets of a battle unit's cards, one per card in roster order. */
    CommandSet[] getEntries() {
        CommandSet[] entries = new CommandSet[this.items.size()];
        this.items.copyInto(entries);
        return entries;
    }
}
