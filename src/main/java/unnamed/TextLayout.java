package unnamed;

public abstract class TextLayout
{
    private int[] glyphIndices;
    private int[] glyphOffsets;

    public TextLayout()
    {
    }

    /**
     * Records each color code's color and its position in the text with the codes removed. The
     * text must not be empty after variable substitution, because its first character is read.
     */
    protected final void layoutText(String str, int width)
    {
        String text = Finder.resolveTemplate(null, str);
        int finalWidth = width;
        String finalText =  text;
        TextLayout textLayout = this;
        // try filter color symbol
        int count = 0;
        char ch;
        for (int index = 0; index < finalText.length(); index++) {
            int colorIndex = ColorTable.indexOf(ch = finalText.charAt(index));
            if (colorIndex != -1) count++;
        }

        textLayout.glyphIndices = new int[count];
        textLayout.glyphOffsets = new int[count];
        int glyphIndex = 0;
        StringBuffer buffer = new StringBuffer();

        for (int index1 = 0; index1 < finalText.length(); index1++) {
            int colorIndex = ColorTable.indexOf(ch = finalText.charAt(index1));
            if (colorIndex != -1) {
                textLayout.glyphIndices[glyphIndex] = ColorTable.colors[colorIndex];
                // Subtracting the codes already seen gives the position in the stripped text. A
                // code at index 5 after two earlier codes maps to 3.
                textLayout.glyphOffsets[glyphIndex] = index1 - glyphIndex;
                glyphIndex++;
            } else {
                buffer.append(ch);
            }
        }

        GameUtil.wrapText(GameCanvas.font, buffer.toString(), finalWidth);
        boolean flag = true;
        for (int index1 = 0; index1 < ColorTable.codes.length; index1++) {
            if (text.charAt(0) != ColorTable.codes[index1]) continue;
            flag = false;
            break;
        }

        // Text that does not start with a code gets 'D' prepended before the final pass.
        if (flag) text = (new StringBuffer()).append('D').append(text).toString();
        StringBuffer stringbuffer1 = new StringBuffer();

        for (int index2 = 0; index2 < text.length(); index2++) {
            boolean flag1 = true;
            for (int index3 = 0; index3 < ColorTable.codes.length; index3++)
                if (text.charAt(index2) == ColorTable.codes[index3]) {
                    flag1 = false;
                    break;
                }

            if (flag1) stringbuffer1.append(text.charAt(index2));
        }

        int index4 = 0;

        for (int index5 = 0; index5 < text.length(); index5++) {
            int colorIndex = ColorTable.indexOf(ch = text.charAt(index5));
            if (colorIndex != -1) index4++;
        }

        // These arrays replace the ones built above, so the stored offsets are those of the
        // prefixed text.
        glyphIndices = new int[index4];
        glyphOffsets = new int[index4];
        int index6 = 0;
        StringBuffer stringbuffer3 = new StringBuffer();

        for (int index7 = 0; index7 < text.length(); index7++) {
            int colorIndex = ColorTable.indexOf(ch = text.charAt(index7));
            if (colorIndex != -1) {
                glyphIndices[index6] = ColorTable.colors[colorIndex];
                glyphOffsets[index6] = index7 - index6;
                index6++;
            } else {
                stringbuffer3.append(ch);
            }
        }

    }
}
