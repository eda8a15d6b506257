/*
 * A chest loaded from a data stream: read fills its title, x and y, content entries and money,
 * while opened starts false.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Chest {

    String title;
    int x, y;
    public ChestItem[] contents;
    public int money;
    public boolean opened = false;

    public Chest() {
        opened = false;
    }

    /**
     * Layout: UTF title, byte, int x, int y, boolean, byte n, n eight-byte entries, int money,
     * int; the unnamed values are read and dropped.
     */
    public final void read(DataInputStream dataInput) throws IOException {
        title = dataInput.readUTF();
        dataInput.readByte();
        x = dataInput.readInt();
        y = dataInput.readInt();
        dataInput.readBoolean();
        // The count is a signed byte, so a chest holds at most 127 entries.
        byte contentCount = dataInput.readByte();
        contents = new ChestItem[contentCount];
        for (int i = 0; i < contentCount; i++) {
            ChestItem entry = new ChestItem();
            entry.id = dataInput.readInt();
            entry.type = dataInput.readByte();
            dataInput.readByte();
            entry.minCount = dataInput.readByte();
            entry.maxCount = dataInput.readByte();
            contents[i] = entry;
        }
        money = dataInput.readInt();
        dataInput.readInt();
    }
}
