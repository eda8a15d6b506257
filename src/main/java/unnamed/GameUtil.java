/*
 * Static helpers for random integers, character-by-character text wrapping by font pixel width,
 * loading images by file extension, and opening data streams on resources. The two methods share
 * one Random created when the class loads.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameUtil
{
    private static Random rng;

    public static int nextAbs()
    {
        // Math.abs leaves Integer.MIN_VALUE negative, so the sign bit is masked off as well.
        return Math.abs(rng.nextInt()) & Integer.MAX_VALUE;
    }

    public static int randomRange(int min, int max)
    {
        // Both bounds are inclusive. With min 3 and max 5, the value is nextAbs() % 3 + 3, which
        // falls in 3 to 5.
        return nextAbs() % (max - min + 1) + min;
    }

    public static String[] wrapText(Font font,String text,int maxWidth)
    {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();

        for (int index = 0; index < text.length(); index++) {
            char ch = text.charAt(index);
            // The test measures the current line plus the next character. Lines break at any
            // character, not at words. A character wider than maxWidth still gets a line of its
            // own, and it pushes the line before it even when that line is empty.
            int lineWidth = font.stringWidth((new StringBuffer()).append(line.toString()).append(text.charAt(index)).toString());

            if (lineWidth > maxWidth) {
                lines.addElement(line.toString());
                line.delete(0, line.toString().length());
                line.append(ch);
            } else {
                line.append(ch);
            }

        }

        // The last line is always added, so empty text gives an array with one empty string.
        lines.addElement(line.toString());
        String[] result = new String[lines.size()];
        lines.copyInto(result);

        return result;
    }

    public static Image loadImage(String path)
    {
        Image image = null;

        // Paths ending in ".png" are read with Image.createImage. If that fails, the stack trace
        // is printed and null is returned. Every other path goes to ResourceLoader.
        if (path.endsWith(".png")) {
            try {
                image = Image.createImage(path);
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        } else {
            image = ResourceLoader.loadImage(path);
        }

        return image;
    }

    public static DataInputStream openResource(String path)
    {
        return new DataInputStream(path.getClass().getResourceAsStream(path));
    }

    static {
        rng = new Random();
    }
}
