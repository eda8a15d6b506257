package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One level block of /playerN.bin; the loader fills in the name.
 */
public final class PlayerInfo {
    public String name;
    /** Experience needed for the next level */
    public int expToNext;
    /** One value per AttributeNames.attributeNames entry */
    public int[] stats;

    /**
     * Block layout: one int per attribute name, then the int expToNext (68 bytes for 16 names).
     */
    public final void readFrom(DataInputStream dataInput) throws IOException {
        // The array length follows AttributeNames, so a file written with a different name count
        // reads expToNext from the wrong bytes.
        stats = new int[AttributeNames.attributeNames.length];
        for (int i = 0; i < stats.length; i++) {
            stats[i] = dataInput.readInt();
        }
        expToNext = dataInput.readInt();
    }
}
