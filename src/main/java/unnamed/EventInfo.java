package unnamed;

/**
 * A key item from the third section of /Item.bin; scripts find it by name.
 */
public final class EventInfo extends Item {

    public EventInfo(int id, String name, String description, int value) {
        super(id, name, description, value);
    }
}
