/*
 * Prepares colour-coded text. Template fields in the string are resolved first. Each colour code
 * is then removed, and its colour is recorded with the position in the stripped text where it
 * takes effect. The work runs twice: the second pass, over the text with 'D' put in front when it
 * does not start with a code, replaces the first pass's arrays. Both arrays therefore always
 * describe the prefixed text.
 */
package unnamed;

public abstract class TextLayout
{
    private int[] codeColors;
    private int[] codePositions;

    public TextLayout()
    {
    }

    protected final void layoutText(String str, int width)
    {
        // The template is resolved with a null first argument before any code is read.
        String text = Finder.resolveTemplate(null, str);
        // try filter color symbol
        int count = 0;
        char ch;
        for (int index = 0; index < text.length(); index++) {
            int colorIndex = ColorTable.indexOf(ch = text.charAt(index));
            if (colorIndex != -1) count++;
        }

        codeColors = new int[count];
        codePositions = new int[count];
        int codeIndex = 0;
        StringBuffer buffer = new StringBuffer();

        for (int index1 = 0; index1 < text.length(); index1++) {
            int colorIndex = ColorTable.indexOf(ch = text.charAt(index1));
            if (colorIndex != -1) {
                codeColors[codeIndex] = ColorTable.colors[colorIndex];
                // Subtracting the number of codes already seen gives the index in the stripped
                // text. In "aXbYc", where X and Y are codes, X gets position 1 and Y gets position
                // 2, each pointing at the character after it.
                codePositions[codeIndex] = index1 - codeIndex;
                codeIndex++;
            } else {
                buffer.append(ch);
            }
        }

        GameUtil.wrapText(GameCanvas.font, buffer.toString(), width);
        boolean needsPrefix = true;
        for (int index1 = 0; index1 < ColorTable.codes.length; index1++) {
            // The first character is compared with every entry in ColorTable.codes. If none
            // matches, 'D' is put in front below.
            if (text.charAt(0) != ColorTable.codes[index1]) continue;
            needsPrefix = false;
            break;
        }

        if (needsPrefix) text = (new StringBuffer()).append('D').append(text).toString();
        StringBuffer stringbuffer1 = new StringBuffer();

        for (int index2 = 0; index2 < text.length(); index2++) {
            boolean notCode = true;
            for (int index3 = 0; index3 < ColorTable.codes.length; index3++)
                if (text.charAt(index2) == ColorTable.codes[index3]) {
                    notCode = false;
                    break;
                }

            if (notCode) stringbuffer1.append(text.charAt(index2));
        }

        int prefixedCodeCount = 0;

        for (int index5 = 0; index5 < text.length(); index5++) {
            int colorIndex = ColorTable.indexOf(ch = text.charAt(index5));
            if (colorIndex != -1) prefixedCodeCount++;
        }

        // These arrays replace the ones filled above, so only the prefixed text's codes remain
        // after the method returns.
        codeColors = new int[prefixedCodeCount];
        codePositions = new int[prefixedCodeCount];
        int prefixedCodeIndex = 0;
        StringBuffer stringbuffer3 = new StringBuffer();

        for (int index7 = 0; index7 < text.length(); index7++) {
            int colorIndex = ColorTable.indexOf(ch = text.charAt(index7));
            if (colorIndex != -1) {
                codeColors[prefixedCodeIndex] = ColorTable.colors[colorIndex];
                codePositions[prefixedCodeIndex] = index7 - prefixedCodeIndex;
                prefixedCodeIndex++;
            } else {
                stringbuffer3.append(ch);
            }
        }

    }
}
