package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for drawable objects. Sizes are in pixels, with 16-pixel cells.
 */
public class Sprite {
    
    public int cellCols; // X坐标换算成的格子数
    public int cellRows;  // Y坐标换算成的格子数
    public int tileX;
    public int tileY;
    public int frame; // 当前帧索引
    public int layer;

    public int zOrder;
    protected int prevX;
    protected int prevY;
    protected int clipX;
    protected int clipY;
    protected int clipWidth;
    protected int clipHeight;

    public boolean visible; // 精灵是否可见

    protected int widthPx;
    protected int heightPx;
    protected int width; 
    protected int height; 
    protected int fixedWidth; // 乘以1000的定点值
    protected int fixedHeight;

    public Sprite(){
        frame = 0;
        visible = true;
    }

    /**
     * Sets origin and size to the same pair. fixed* holds the value times 1000, so 24 becomes
     * 24000; cells use integer division, so 40 gives 2.
     */
    public void setSize(int x, int y) {
        widthPx = x;
        heightPx = y;
        width = x;
        height = y;
        fixedWidth = width * 1000;
        fixedHeight = height * 1000;
        tileX = cellCols = width / 16;
        tileY = cellRows = height / 16;
    }

    
    public void paint(Graphics g){}

    public final int getWidth(){
        return width;
    }

    public final int getHeight(){
        return height;
    }

}
