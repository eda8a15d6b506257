/*
 * Holds an integer x and y pair given to the constructor.
 */
package unnamed;

public final class Point {
    int posX;
    int posY;

    public Point(int x, int y) {
        this.posX = x;
        this.posY = y;
    }
}
