package unnamed;

/**
 * A named value that scripts can read and write (script variables and items).
 */
public interface Attribute {

    /**
     * Scripts store a plain int here; this interface enforces no range.
     */
    void setValue(int value);

    int getValue();
}
