package unnamed;

/**
 * A rectangle in map pixels, used as the area of a script trigger.
 */
public final class Rect {
    public int x, y, width, height;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * The left and top edges are inside, the right and bottom edges outside.
     */
    public final boolean contains(int px, int py) {
        // For example, x 10 and width 5 contain px 10 to 14 but not 15, and a width of 0 contains
        // nothing.
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    public final String toString() {
        return x + "," + y + "," + width + "," + height;
    }
}
