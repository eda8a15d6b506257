package unnamed;

/**
 * One stack in the inventory lists: the goods and how many are owned.
 */
public final class GoodsEntry {
    public Goods item;
    public int count;

    public GoodsEntry(Goods item) {
        this.item = item;
        // A new stack starts at one, and Inventory.add raises it for each further copy.
        count = 1;
    }
}
