package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Loads the images whose names are given without the ".png" suffix, such as map tile sheets.
 */
public final class ResourceLoader {

    public static Image loadImage(String path) {
        // A name that already ends in .png gets the suffix twice.
        return GameUtil.loadImage(path + ".png");
    }
}
