package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for drawable objects. Positions are in pixels, with 16-pixel tiles.
 */
public class Sprite {
    
    public int prevTileX; // 上次移动前的格子X
    public int prevTileY;  // 上次移动前的格子Y
    public int tileX;
    public int tileY;
    public int drawOrder; // 战斗中的绘制顺序
    public int npcId;

    public int moveDirection;
    protected int prevX;
    protected int prevY;
    protected int velocityX;
    protected int velocityY;
    protected int spriteWidth;
    protected int spriteHeight;

    public boolean visible; // 精灵是否可见

    protected int pixelX;
    protected int pixelY;
    protected int posX; 
    protected int posY; 
    protected int fixedX; // 乘以1000的定点值
    protected int fixedY;

    public Sprite(){
        drawOrder = 0;
        visible = true;
    }

    /**
     * Places the sprite at (x, y). fixedX and fixedY hold the position times 1000, so 24 becomes
     * 24000; tiles use integer division, so 40 gives 2.
     */
    public void setPosition(int x, int y) {
        pixelX = x;
        pixelY = y;
        posX = x;
        posY = y;
        fixedX = posX * 1000;
        fixedY = posY * 1000;
        tileX = prevTileX = posX / 16;
        tileY = prevTileY = posY / 16;
    }

    
    public void paint(Graphics g){}

    public final int getX(){
        return posX;
    }

    public final int getY(){
        return posY;
    }

}
