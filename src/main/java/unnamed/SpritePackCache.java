package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Cache of the loaded sprite packs. A pack named N is the file "/" + N + ".spr"; the image names
 * in a pack are loaded as "/" + name (a name without ".png" gets ".png" through ResourceLoader).
 */
public final class SpritePackCache {
    /**
     * Keyed by pack name; loadSheet fills it and release and cleanup remove entries.
     */
    private static Hashtable sheets = new Hashtable();

    /**
     * A pack already loaded is returned from the cache and shared.
     */
    public static SpriteSheet loadSheet(String name) {
        // The sheet is cached even when reading throws, so later calls get that sheet and do not
        // read the file again until release.
        SpriteSheet sheet = (SpriteSheet) sheets.get(name);
        if (sheet == null) {
            sheet = new SpriteSheet(name);
            try {
                DataInputStream in = GameUtil.openResource("/" + name + ".spr");
                sheet.load(in, true);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            sheets.put(name, sheet);
        }
        return sheet;
    }

    /**
     * Each name is loaded as "/" + name, in the order of names; an empty names array gives an
     * empty array.
     */
    public static Image[] loadImages(String path, String[] names) {
        Image[] images = new Image[names.length];
        for (int i = 0; i < names.length; i++) {
            images[i] = GameUtil.loadImage("/" + names[i]);
        }
        return images;
    }

    /**
     * Drops the pack and its images from the cache; the next loadSheet reads the file again.
     */
    public static void release(String name) {
        sheets.remove(name);
    }

    /**
     * Empties the whole cache; every pack is read from its file again on the next loadSheet.
     */
    public static void cleanup() {
        sheets.clear();
    }
}
