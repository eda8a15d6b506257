/*
 * A named exit holding two tile positions; the constructor stores _id, _x, _y and _size in field
 * order.
 */
package unnamed;

public final class MapExit
{
    public String name;
    public int tileX;
    public int tileY;
    public int targetTileX;
    public int targetTileY;

    public MapExit(String _name, int _id, int _x, int _y, int _size)
    {
        name = _name;
        tileX = _id;
        tileY = _x;
        targetTileX = _y;
        targetTileY = _size;
    }
}
