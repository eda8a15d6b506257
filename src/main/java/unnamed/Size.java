/*
 * Mutable holder for a width and a height.
 */
package unnamed;

public final class Size {

    public int width, height;
}
