/*
 * Draws strings from a sheet of 14 by 14 pixel glyphs. The static table maps each character to the
 * sheet cell at its row and column, and drawText places the matching glyphs left to right with a
 * fixed gap. The glyph size is set in the constructor and used both to find the source cell and to
 * advance the pen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
    private Image fontImage;
    /**
     * A character at row r and column c is read from sheet pixel (c * glyphWidth, r *
     * glyphHeight). For example, row 2, column 3 is read from (42, 28). The last row has nine
     * entries, so rows are not all the same length.
     */
    private static char[][] charTable;
    int glyphWidth;
    private int glyphHeight;

    public BitmapFont()
    {
        glyphWidth = 14;
        glyphHeight = 14;
        fontImage = GameCanvas.loadImage("/fonts.png");
    }

    public final void drawText(Graphics graphics, String text, int x, int y, int spacing)
    {
        char[] chars = text.toCharArray();

        for (int index = 0; index < chars.length; index++) {
            // A character missing from the table keeps 0, 0 and draws the glyph in the top-left
            // cell.
            int srcX = 0, srcY = 0;

            for (int row = 0; row < charTable.length; row++) {
                for (int col = 0; col < charTable[row].length; col++) {
                    if (charTable[row][col] == chars[index]) {
                        srcX = col * glyphWidth;
                        srcY = row * glyphHeight;
                        break;
                    }
                }
            }

            // Each glyph moves right by glyphWidth + spacing. With spacing 2, the third character
            // (index 2) is drawn at x + 32.
            GameCanvas.drawImageClipped(graphics, fontImage,
                srcX, srcY, glyphWidth, glyphHeight,
                x + index * (glyphWidth + spacing), y, 0);
        }

    }

    static {
        charTable =
            (new char[][] {
                 {
                     '\u9ed1', '\u7ffc', '\u73d1', '\u513f', '\u82cd',
                     '\u72fc', '\u60dc', '\u846c', '\u5f71', '\u7075'
                 }, {
                     '\u767d', '\u7eb6', '\u7a77', '\u5947', '\u5c06',
                     '\u519b', '\u79e6', '\u98ce', '\u6e38', '\u620f'
                 }, {
                     '\u5f00', '\u59cb', '\u7ee7', '\u7eed', '\u7ed3',
                     '\u675f', '\u76f8', '\u5173', '\u653b', '\u51fb'
                 }, {
                     '\u9632', '\u5fa1', '\u95ea', '\u907f', '\u66b4',
                     '\u51fb', '\u7b49', '\u7ea7', '\u751f', '\u547d'
                 }, {
                     '\u5996', '\u529b', '\u4eba', '\u7269', '\u88c5',
                     '\u5907', '\u9053', '\u5177', '\u6280', '\u80fd'
                 }, {
                     '\u7cfb', '\u7edf', '\u4efb', '\u52a1', '\u50a8',
                     '\u5b58', '\u8bfb', '\u53d6', '\u8fd4', '\u56de'
                 }, {
                     '\u7ecf', '\u9a8c', '\u66f4', '\u6362', '\u5378',
                     '\u4e0b', '\u836f', '\u54c1', '\u97f3', '\u4e50'
                 }, {
                     '\u5e2e', '\u52a9', '\u4e3b', '\u9009', '\u5355',
                     '\u5b58', '\u6863', '\u8d2d', '\u4e70', '\u51fa'
                 }, {
                     '\u552e', '\u6570', '\u91cf', '\u5546', '\u9003',
                     '\u8dd1', '\u6012', '\u706d', '\u65a9', '\u6740'
                 }, {
                     '\u6c14', '\u72d0', '\u7ea2', '\u523a', '\u5ba2',
                     '\u72fc', '\u5996', '\u767d', '\u7d2b', '\u8708'
                 }, {
                     '\u5c06', '\u519b', '\u708e', '\u4f7f', '\u7528',
                     '\u53d6', '\u6d88', '\u6751', '\u6c11', '\u5973'
                 }, {
                     '\u5c45', '\u9752', '\u5e74', '\u53e6', '\u4e00',
                     '\u4e2a', '\u5b64', '\u72ec', '\u7684', '\u5546'
                 }, {
                     '\u9000', '\u5236', '\u4f5c', '\u4eba', '\u5458',
                     '\u58f9', '\u8d30', '\u53c1', '\u8086'
                 }
             });
    }
}
