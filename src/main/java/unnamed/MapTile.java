/*
 * Holds one map cell's image and transform. draw paints the image's top-left tile-sized region
 * with that transform, or fills a black tile when there is no image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapTile
{
    private Image image;
    private byte transform;
    private int lastIndex = 0;

    public MapTile()
    {
    }

    /**
     * The tile index argument is ignored, so transform stays 0 until setTransform is called.
     */
    public MapTile(Image image, int tileIndex)
    {
        this.image = image;
        lastIndex = 0;
    }

    public final void draw(Graphics graphics, int x, int y)
    {
        if (image != null) {
            // The source region always starts at 0, 0, so the image must hold its tile at its
            // origin.
            GameCanvas.drawRegionClipped(graphics, image, 0, 0,
                TileMap.tileWidth, TileMap.tileHeight, transform,
                x, y, 0);
        } else {
            // Colour 0 is black in the RGB form setColor takes.
            graphics.setColor(0);
            graphics.fillRect(x, y, TileMap.tileWidth, TileMap.tileHeight);
        }
    }

    public final void setTransform(byte b)
    {
        transform = b;
    }
}
