/*
 * An enemy walker ties itself to a home tile. While in mode 0 it picks a target tile each update:
 * the player's tile if the player is within two tiles, otherwise a random tile near its wander
 * centre. Mode 1 steps along the path with followPath. When active is false it is hidden and skips
 * its logic, then reappears at home in mode 0. The animation advances only on active updates.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends Walker
{
    private Animator animation;
    /**
     * While active is false, the enemy is not drawn. It waits 200 updates, then returns home with
     * mode 0.
     */
    boolean active;
    /**
     * The countdown runs only while the enemy is inactive. Starting from 200, it reaches -1 on the
     * 201st inactive update, and only then does the enemy reactivate.
     */
    private int waitTimer;
    private static Random random;
    private int homeX;
    private int homeY;
    private int wanderX;
    private int wanderY;
    private boolean chasingPlayer;

    public Enemy()
    {
        active = true;
        waitTimer = 200;
        chasingPlayer = false;
        animation = new Animator("MiFeng");
        posX = 16;
        posY = 16;
    }

    /**
     * Home and the wander centre both start at the tile set by super.setPosition.
     */
    public final void setPosition(int x, int y)
    {
        super.setPosition(x, y);
        homeX = tileX;
        homeY = tileY;
        wanderX = tileX;
        wanderY = tileY;
    }

    public final void update()
    {
        if (!active) {
            waitTimer--;
            if (waitTimer < 0) {
                waitTimer = 200;
                active = true;
                wanderX = homeX;
                wanderY = homeY;
                mode = 0;
            }
            return;
        }

        switch (mode) {

        case 0: // NormalMode

            // The player must be within two tiles on both axes, a 5 by 5 box. With the enemy at
            // (10,10), a player at (12,8) counts as near, but one at (13,10) does not.
            boolean isPlayerNear = GameCanvas.player.tileY >= tileY - 2 &&
                GameCanvas.player.tileY <= tileY + 2 &&
                GameCanvas.player.tileX >= tileX - 2 &&
                GameCanvas.player.tileX <= tileX + 2;

            if (isPlayerNear) {
                setTarget(GameCanvas.player.tileX, GameCanvas.player.tileY);
                chasingPlayer = true;
            } else {
                // nextInt can be negative, so each offset lies between -2 and 2 around wanderX and
                // wanderY.
                int goalX = wanderX + random.nextInt() % 3;
                int goalY = wanderY + random.nextInt() % 3;
                // A blocked random goal falls back to the wander centre, so the enemy never
                // targets a tile isBlocked rejects.
                if (GameCanvas.tileMap.isBlocked(goalX, goalY)) {
                    goalX = wanderX;
                    goalY = wanderY;
                }
                setTarget(goalX, goalY);
            }

            break;

        case 1: // AutoWalk Mode
            followPath();
            break;
        }

        // The animation does not advance on inactive updates, because of the early return above.
        animation.advance(); // 递进一帧
    }

    public final void followPath()
    {
        // The pixel position moves by the velocity before the path is checked, so the step from
        // the previous heading is applied even on the update that finds the path finished.
        prevX = pixelX; // 预计算的位置
        prevY = pixelY;
        pixelY += velocityY;
        pixelX += velocityX;
        posX = pixelX; // 更新位置
        posY = pixelY;
        tileX = pixelX / tileSize;
        tileY = pixelY / tileSize;

        // Once the path runs out, the enemy stops and goes back to mode 0. If it was chasing, its
        // wander centre moves to the tile where it stopped, and it wanders there until a reset
        // sends it home.
        if (path.size() == 0 || path == null /*走完了*/) {
            setHeading(0);
            mode = 0;
            if (chasingPlayer) {
                wanderX = tileX;
                wanderY = tileY;
                chasingPlayer = false;
            }
            return;
        }

        Point point = (Point)path.firstElement();

        // Reaching the head point only removes it. The next update aims at the following point.
        if (tileX == point.posX && tileY == point.posY) {
            path.removeElementAt(0);
            return;
        }

        // X is lined up before Y. Heading 3 or 4 is chosen when the point has a lower or higher x,
        // and heading 1 or 2 when it has a lower or higher y.
        if (tileX != point.posX) {
            if (point.posX < tileX) setHeading(3);
            else setHeading(4);
            return;
        }

        if (point.posY < tileY) setHeading(1);
        else setHeading(2);
    }


    public final void paint(Graphics graphics)
    {
        if (!active) return;
        animation.draw(graphics, posX - GameCanvas.scrollX + GameCanvas.shakeX,
            posY - GameCanvas.scrollY + GameCanvas.shakeY);
    }

    public final void releasePack()
    {
        // Releases the same pack name the constructor loaded.
        SpritePackCache.release("MiFeng"); // 释放图片资源
    }

    static {
        random = new Random();
    }
}
