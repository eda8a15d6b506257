/*
 * Sets the price on an Item and builds its display text from the name, description and price, each
 * followed by a fixed separator.
 */
package unnamed;

public final class ItemTooltip extends Item
{
    public ItemTooltip(int id, String name, String description, int value, int y, int _price)
    {
        super(id, name, description, value);
        price = _price;
    }

    public final String toString()
    {
        StringBuffer buffer = new StringBuffer();

        if (name != "") buffer.append(name).append("\uFF0C");
        if (description != "") buffer.append(description).append("\u3002");
        // A price of 0 leaves the price part out. A price of 25 appends the price label, then 25,
        // then the closing separator.
        if (price != 0) {
            buffer.append("\u4EF7\u683C");
            buffer.append(price);
            buffer.append("\u3002");
        }

        return buffer.toString();
    }
}
