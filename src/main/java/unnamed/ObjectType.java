package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One condition or attribute change of a mission. Layout in /Mission.bin: int kind, int value
 * (8 bytes). Nothing is kept, and the flag does not change what is read.
 */
public final class ObjectType {

    /**
     * Must be called once per entry so the stream stays aligned.
     */
    public final void readFrom(DataInputStream dataInput, boolean flag) throws IOException {
        dataInput.readInt();
        dataInput.readInt();
    }
}
