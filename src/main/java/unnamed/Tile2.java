package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tile2
{
    private Image image;
    private byte index;
    private int lastIndex = 0;

    public Tile2()
    {
    }

    /**
     * The index argument is ignored, so index stays 0 until setIndex is called.
     */
    public Tile2(Image image, int _index)
    {
        this.image = image;
        lastIndex = 0;
    }

    public final void draw(Graphics graphics, int x, int y)
    {
        // Without an image, the tile is filled black at full tile size.
        if (image != null) {
            GameCanvas.drawRegionClipped(graphics, image, 0, 0,
                TileMap.tileWidth, TileMap.tileHeight, index,
                x, y, 0);
        } else {
            graphics.setColor(0);
            graphics.fillRect(x, y, TileMap.tileWidth, TileMap.tileHeight);
        }
    }

    public final void setIndex(byte b)
    {
        index = b;
    }
}
