/*
 * Skips a bonus record by reading three ints from the stream and discarding them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Bonus {

    public final void read(DataInputStream dataInput) throws IOException {
        dataInput.readInt();
        dataInput.readInt();
        dataInput.readInt();
    }
}
