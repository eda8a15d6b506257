package unnamed;

/**
 * A tile in PathFinder's open and closed lists. Its cost is the tile distance to the search
 * target, PathFinder.tx and ty.
 */
public final class Node {
    public int x, y;
    public int cost;
    public Node next;
    public Node parent;

    /** Creates an empty list head. */
    public Node() {
    }

    public Node(int x, int y, Node parent) {
        this.x = x;
        this.y = y;
        this.parent = parent;
        // tx and ty must be set first. For example, (2,5) against (6,3) costs 4 + 2 = 6.
        cost = Math.abs(x - PathFinder.tx) + Math.abs(y - PathFinder.ty);
    }
}
