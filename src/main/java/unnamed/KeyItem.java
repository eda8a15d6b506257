package unnamed;

/**
 * A key item from the third section of /Item.bin; scripts find it by name.
 */
public final class KeyItem extends Item {

    public KeyItem(int id, String name, String description, int value) {
        // All four values go to Item unchanged; KeyItem adds no fields.
        super(id, name, description, value);
    }
}
