/*
 * The player walker picks its animation clip from mode, direction and subMode, and update
 * re-selects the clip whenever that choice changes. With phase 1, update moves freely by velocity
 * and tracks tile changes. Otherwise mode 1 follows a path. recordTrail and offsetTrail keep a
 * short history of positions. setMode's values 10 to 12 play special clips, and clip 10 returns to
 * mode 0 when it ends.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class PlayerSprite extends Walker
{
    private Animator animation;
    private int idleTimer = 0;
    private int clipIndex = 0;
    private String packName;
    /**
     * Holds fifteen recent positions, newest first. The slots stay null until setPosition fills them,
     * so setPosition must run before offsetTrail.
     */
    Point[] trail;

    public PlayerSprite()
    {
        new Random();
        trail = new Point[15];
        drawOrder = 0;
        posX = 16;
        posY = 16;
        packName = "N01";
        animation = new Animator(packName);
        mode = 0;
        phase = 1;
        direction = 3;
    }

    public final void refreshAnimation()
    {
        // The chosen clip index is cached so update can tell when mode or direction changes and
        // reset the clip only then.
        clipIndex = animationIndex();
        animation.setClip(clipIndex);
    }

    public final void setMode(int anim)
    {
        // Values 11, 12 and 10 become mode 2 with subMode 0, 1 and 2. animationIndex maps these
        // back to clips 11, 12 and 10, so setMode(12) plays clip 12. Any other value returns to
        // mode 0.
        if (anim == 11) {
            mode = 2;
            subMode = 0;
        } else if (anim == 12) {
            mode = 2;
            subMode = 1;
        } else if (anim == 10) {
            mode = 2;
            subMode = 2;
        } else {
            mode = 0;
        }
    }

    public final int animationIndex()
    {
        int index = 0;

        if (mode == 0) {
            // If directionOrder[direction] is 2, mode 0 gives clip 1 and mode 1 gives clip 5. Any
            // other mode, or an unmatched subMode, gives clip 0.
            index = directionOrder[direction] - 1;
        } else if (mode == 1) {
            index = 4 + directionOrder[direction] - 1;
        } else if (mode == 2) {
            if (subMode == 0) index = 11;
            else if (subMode == 1) index = 12;
            else if (subMode == 2) index = 10;
        }

        return index;
    }

    /**
     * Restores the previous position and sets prevTileX and prevTileY to the current tile, so no tile
     * change is reported. A posX of 40 gives tile 2.
     */
    public final void syncPosition()
    {
        posX = prevX;
        posY = prevY;
        tileX = posX / 16;
        tileY = posY / 16;
        prevTileX = tileX;
        prevTileY = tileY;
    }

    public final void setPosition(int x, int y)
    {
        super.setPosition(x, y);
        // 初始化运动轨迹
        for (int index = 0; index < trail.length; index++)
            trail[index] = new Point(x, y);
    }

    public final void update()
    {
        if (clipIndex != animationIndex()) {
            refreshAnimation();
        }

        if (phase == 1) {
            // 微小粒度移动
            prevX = posX;
            prevY = posY;
            posX += velocityX;
            posY += velocityY;
            // pixelX and pixelY mirror posX and posY, so followPath starts from the position this
            // free movement left.
            pixelX = posX;
            pixelY = posY;

            // 若有位移且跨越格子，更新格子坐标
            if ((velocityX != 0 || velocityY != 0) &&
                    (posX / 16 != tileX || posY / 16 != tileY)) {
                prevTileX = tileX;
                prevTileY = tileY;
                tileX = posX / 16;
                tileY = posY / 16;
            }
        } else {
            switch (mode) {
            case 1:
                followPath(); // 延寻路路径继续走动
                break;

            default:
                break;
            }
        }

        animation.advance();
        // Clip 10, chosen by setMode(10), plays once. When it finishes, mode drops back to 0, and
        // the next update selects a walking clip.
        if (clipIndex == 10 && animation.isFinished()) {
            mode = 0;
        }
    }

    final void recordTrail()
    {
        // 若有移动，记录运动轨迹
        if (posX != prevX || posY != prevY) {
            for (int index = trail.length - 1; index > 0; index--)
                trail[index] = trail[index - 1];
            trail[0] = new Point(posX, posY);
        }
    }

    public final void paint(Graphics graphics)
    {
        if (!visible) return;
        animation.draw(graphics, posX - GameCanvas.scrollX + GameCanvas.shakeX, // 屏幕动画位移
            posY - GameCanvas.scrollY + GameCanvas.shakeY);
    }

    public final void setDirection(int facing)
    {
        direction = facing;
        refreshAnimation();
    }

    public final void offsetTrail(int axis, int amount)
    {
        // Axis 0 shifts every point's x; any other axis shifts y.
        for (int index = trail.length - 1; index >= 0; index--)
            if (axis == 0) trail[index].posX += amount;
            else trail[index].posY += amount;
    }

    public final void stopMove()
    {
        // Mode resets to 0 only when the sprite was moving, so a stationary sprite keeps its mode,
        // such as mode 2.
        if (velocityX != 0 || velocityY != 0) {
            velocityX = 0; // 停止移动
            velocityY = 0;
            mode = 0;
        }
    }

    public final void releasePack()
    {
        SpritePackCache.release(packName);
    }
}
