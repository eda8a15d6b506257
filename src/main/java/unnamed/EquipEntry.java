package unnamed;

/**
 * One stack in the inventory lists: the goods and how many are owned.
 */
public final class EquipEntry {
    public Goods item;
    public int count;

    public EquipEntry(Goods item) {
        this.item = item;
        count = 1;
    }
}
