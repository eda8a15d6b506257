/*
 * Holds one drawable primitive of a sprite sheet: read fills it from a stream, and draw paints it
 * with the Graphics call chosen by type. Type 0 is a region of a shared image. Types 1 to 9 are
 * lines, rectangles, triangles, arcs and rounded rectangles in a stored color. Type 10 sets only
 * the color and draws nothing.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Shape {
    private int type;
    private int color;
    private short left, top, width, height;
    private int secondX, secondY;
    private Image image;

    public Shape() {
        // The default color is white. Type 0 never reads a color, so an image shape keeps this
        // one.
        color = 0xffffff;
    }

    public final void draw(Graphics g, int x, int y, byte transform) {
        g.setColor(color);
        switch (type) {
            case 0:
                // left, top, width and height select a region of the image, which is drawn with
                // its top-left corner at x, y.
                GameCanvas.drawRegionClipped(g, image, left, top, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                // Here width and height act as the absolute end point of the line, not as a size.
                g.drawLine(x, y, width, height);
                break;
            case 2:
                g.drawRect(x, y, width, height);
                break;
            case 3:
                g.fillRect(x, y, width, height);
                break;
            // Types 4 and 5 use (x, y), (width, height) and (secondX, secondY) as the three
            // corners of a triangle. Type 4 outlines it with three lines and type 5 fills it.
            case 4:
                g.drawLine(x, y, width, height);
                g.drawLine(secondX, secondY, width, height);
                g.drawLine(x, y, secondX, secondY);
                break;
            case 5:
                g.fillTriangle(x, y, width, height, secondX, secondY);
                break;
            case 6:
                // For arcs, secondX is the start angle and secondY the arc angle in degrees, the
                // order in which Graphics.drawArc takes them.
                g.drawArc(x, y, width, height, secondX, secondY);
                break;
            case 7:
                g.fillArc(x, y, width, height, secondX, secondY);
                break;
            case 8:
                // For rounded rectangles, secondX and secondY are the width and height of the
                // corner arcs.
                g.drawRoundRect(x, y, width, height, secondX, secondY);
                break;
            case 9:
                g.fillRoundRect(x, y, width, height, secondX, secondY);
                break;
        }
    }

    public final void read(int number, DataInputStream in, Image[] images) {
        // Any read error is swallowed: fields read so far keep their values and the stream is left
        // where the failure happened.
        try {
            // The leading byte picks the layout. Type 0 reads four shorts and an image index byte;
            // types 1 to 3 read a color int and two shorts; types 4 to 9 read a color and four
            // shorts; type 10 reads a color and a string that is skipped.
            type = in.readByte();
            switch (type) {
                case 0:
                    left = in.readShort();
                    top = in.readShort();
                    width = in.readShort();
                    height = in.readShort();
                    this.image = images[in.readByte()];
                    break;
                case 1:
                    color = in.readInt();
                    width = in.readShort();
                    height = in.readShort();
                    break;
                case 2:
                    color = in.readInt();
                    width = in.readShort();
                    height = in.readShort();
                    break;
                case 3:
                    color = in.readInt();
                    width = in.readShort();
                    height = in.readShort();
                    break;
                case 4:
                    color = in.readInt();
                    width = in.readShort();
                    height = in.readShort();
                    secondX = in.readShort();
                    secondY = in.readShort();
                    break;
                case 5:
                    color = in.readInt();
                    width = in.readShort();
                    height = in.readShort();
                    secondX = in.readShort();
                    secondY = in.readShort();
                    break;
                case 6:
                    color = in.readInt();
                    width = in.readShort();
                    height = in.readShort();
                    secondX = in.readShort();
                    secondY = in.readShort();
                    break;
                case 7:
                    color = in.readInt();
                    width = in.readShort();
                    height = in.readShort();
                    secondX = in.readShort();
                    secondY = in.readShort();
                    break;
                case 8:
                    color = in.readInt();
                    width = in.readShort();
                    height = in.readShort();
                    secondX = in.readShort();
                    secondY = in.readShort();
                    break;
                case 9:
                    color = in.readInt();
                    width = in.readShort();
                    height = in.readShort();
                    secondX = in.readShort();
                    secondY = in.readShort();
                    break;
                case 10:
                    color = in.readInt();
                    in.readUTF();
                    break;
            }
        } catch (Exception e) {
        }
    }
}
