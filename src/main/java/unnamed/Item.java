/*
 * Abstract base for named items that also serve as an Attribute. getValue and setValue read and
 * write level, not the value field. toString shows name and level, so "Potion" at level 3 prints
 * "Potionx3".
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Base for named items. Subclasses that have a price store it in price (-1 until set).
 */
public abstract class Item implements Attribute {

    public String name;
    public String description;
    public int value;
    private int level;
    public static final String[] labels = new String[] {"名称", "描述"};
    public int price;

    public Item(int i) {
        price = -1;
    }

    public Item(int i, String name, String description, int value) {
        price = -1;
        this.name = name;
        this.description = description;
        this.value = value;
    }

    public final int getLevel() {
        return level;
    }

    public final int getValue() {
        return getLevel();
    }

    public final void setValue(int value) {
        setLevel(value);
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public String toString() {
        return name + "x" + level;
    }

    /**
     * Only name, description and value are read, in that order; level and price keep their current
     * values.
     */
    public void readFrom(DataInputStream dataInput) throws IOException {
        name = dataInput.readUTF();
        description = dataInput.readUTF();
        value = dataInput.readInt();
    }
}
