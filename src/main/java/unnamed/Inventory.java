package unnamed;

import java.util.Vector;

/**
 * The party's goods: items holds one element per owned unit (this is what is saved), and the
 * two lists hold the same goods stacked, equipment in equipmentEntries and potions in potionEntries.
 */
public final class Inventory {
    public Vector items = new Vector();
    public Vector equipmentEntries = new Vector();
    public Vector potionEntries = new Vector();

    public final void add(Goods goods) {
        items.addElement(goods);
        // Stacks match by identity (==), not by id, so two separate but equal Goods objects make
        // two stacks.
        Vector list = goods.kind == 1 ? equipmentEntries : potionEntries;
        for (int i = 0; i < list.size(); i++) {
            GoodsEntry entry = (GoodsEntry) list.elementAt(i);
            if (entry.item == goods) {
                entry.count++;
                return;
            }
        }
        list.addElement(new GoodsEntry(goods));
    }

    /**
     * A stack whose count reaches 0 leaves its list.
     */
    public final void remove(Goods goods) {
        // Removes only the first matching element. Goods that are not owned leave both lists
        // unchanged.
        items.removeElement(goods);
        Vector list = goods.kind == 1 ? equipmentEntries : potionEntries;
        for (int i = 0; i < list.size(); i++) {
            GoodsEntry entry = (GoodsEntry) list.elementAt(i);
            if (entry.item == goods) {
                entry.count--;
                if (entry.count == 0) {
                    list.removeElementAt(i);
                }
                // Returns at once, so the index shifted by the removal is never reused.
                return;
            }
        }
    }
}
