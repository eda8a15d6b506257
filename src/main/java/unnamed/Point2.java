package unnamed;

/**
 * A mutable pair of integer coordinates.
 */
public final class Point2 {
    int posX;
    int posY;

    public Point2(int x, int y) {
        this.posX = x;
        this.posY = y;
    }
}
