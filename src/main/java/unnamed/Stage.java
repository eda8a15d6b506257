package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Stage {

    String title;
    int width, height;
    public Tile[] tiles;
    public int timeLimit;
    public boolean loaded = false;

    public Stage() {
        loaded = false;
    }

    /**
     * Field order must match the stage file exactly. The unnamed reads skip bytes that are not
     * kept.
     */
    public final void read(DataInputStream dataInput) throws IOException {
        title = dataInput.readUTF();
        dataInput.readByte();
        width = dataInput.readInt();
        height = dataInput.readInt();
        dataInput.readBoolean();
        // The tile count is a signed byte, so it can only reach 127, and a negative value makes
        // the array allocation throw.
        byte tilesCount = dataInput.readByte();
        tiles = new Tile[tilesCount];
        for (int i = 0; i < tilesCount; i++) {
            Tile tile = new Tile();
            tile.id = dataInput.readInt();
            tile.type = dataInput.readByte();
            dataInput.readByte();
            tile.frame = dataInput.readByte();
            tile.flip = dataInput.readByte();
            tiles[i] = tile;
        }
        timeLimit = dataInput.readInt();
        dataInput.readInt();
    }
}
