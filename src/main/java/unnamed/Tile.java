package unnamed;

/**
 * One entry of a chest's content (Stage.tiles): goods number id of table type (0 potions,
 * 1 equipment), given a random count from frame to flip.
 */
public final class Tile {
    public int id;
    public byte type;
    public byte frame;
    public byte flip;
}
