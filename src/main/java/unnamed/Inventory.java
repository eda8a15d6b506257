package unnamed;

import java.util.Vector;

/**
 * The party's goods: items holds one element per owned unit (this is what is saved), and the
 * two lists hold the same goods stacked, equipment in equipItems and potions in entries.
 */
public final class Inventory {
    public Vector items = new Vector();
    public Vector equipItems = new Vector();
    public Vector entries = new Vector();

    public final void add(Goods goods) {
        items.addElement(goods);
        Vector list = goods.kind == 1 ? equipItems : entries;
        for (int i = 0; i < list.size(); i++) {
            EquipEntry entry = (EquipEntry) list.elementAt(i);
            if (entry.item == goods) {
                entry.count++;
                return;
            }
        }
        list.addElement(new EquipEntry(goods));
    }

    /**
     * A stack whose count reaches 0 leaves its list.
     */
    public final void remove(Goods goods) {
        items.removeElement(goods);
        Vector list = goods.kind == 1 ? equipItems : entries;
        for (int i = 0; i < list.size(); i++) {
            EquipEntry entry = (EquipEntry) list.elementAt(i);
            if (entry.item == goods) {
                entry.count--;
                if (entry.count == 0) {
                    list.removeElementAt(i);
                }
                return;
            }
        }
    }
}
