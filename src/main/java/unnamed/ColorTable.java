package unnamed;

/**
 * Colour codes in text: a code character is not drawn and colours the text after it. 'D' is the
 * default colour, white.
 */
public final class ColorTable {
    public static char[] codes = {'D', 'R', 'G', 'B', 'Y'};
    /**
     * colors[i] is the RGB of codes[i], so both arrays must keep the same length and order.
     */
    public static int[] colors = {0xffffff, 0xff0000, 0x00ff00, 0x0000ff, 0xffff00};

    /**
     * Returns the index of the code c, or -1 if c is not a code.
     */
    public static int indexOf(char c) {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == c) {
                return i;
            }
        }
        return -1;
    }
}
