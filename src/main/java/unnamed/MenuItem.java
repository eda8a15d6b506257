package unnamed;

public final class MenuItem
{
    public String name;
    public int id;
    public int x;
    public int y;
    public int size;

    /**
     * Stores the arguments unchanged, with no range checks on position or size.
     */
    public MenuItem(String _name, int _id, int _x, int _y, int _size)
    {
        name = _name;
        id = _id;
        x = _x;
        y = _y;
        size = _size;
    }
}
