package unnamed;

/**
 * One entry of a chest's content (Chest.contents): goods number id of table type (0 potions,
 * 1 equipment), given a random count from minCount to maxCount.
 */
public final class ChestItem {
    public int id;
    public byte type;
    public byte minCount;
    /**
     * These are signed bytes, so each count ranges from -128 to 127.
     */
    public byte maxCount;
}
