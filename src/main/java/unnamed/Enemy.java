package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends Walker
{
    private Animator animation;
    /**
     * While idle is false, the enemy is not drawn. It waits 200 updates, then returns home with
     * mode 0.
     */
    boolean idle;
    private int waitTimer;
    private static Random random;
    private int homeX;
    private int homeY;
    private int lastX;
    private int lastY;
    private boolean chasing2;

    public Enemy()
    {
        idle = true;
        waitTimer = 200;
        chasing2 = false;
        animation = new Animator("MiFeng");
        width = 16;
        height = 16;
    }

    /**
     * Home and the wander centre both start at the tile set by super.setSize.
     */
    public final void setSize(int width, int height)
    {
        super.setSize(width, height);
        int x = tileX;
        int y = tileY;
        Enemy enemy = this;
        homeX = x;
        enemy.homeY = y;
        enemy.lastX = x;
        enemy.lastY = y;
    }

    public final void update()
    {
        // Returning here also skips animation.advance, so the animation is frozen during the wait.
        if (!idle) {
            waitTimer--;
            if (waitTimer < 0) {
                waitTimer = 200;
                idle = true;
                lastX = homeX;
                lastY = homeY;
                mode = 0;
            }
            return;
        }

        switch (mode) {

        case 0: // NormalMode

            Enemy enemy = this;
            // Near means within 2 tiles on both axes, a 5x5 square around the enemy.
            boolean isPlayerNear = GameCanvas.player.tileY >= enemy.tileY - 2 &&
                GameCanvas.player.tileY <= enemy.tileY + 2 &&
                GameCanvas.player.tileX >= enemy.tileX - 2 &&
                GameCanvas.player.tileX <= enemy.tileX + 2;

            if (isPlayerNear) {
                enemy.setTarget(GameCanvas.player.tileX, GameCanvas.player.tileY);
                enemy.chasing2 = true;
            } else {
                // nextInt can be negative, so each offset lies between -2 and 2 around lastX and
                // lastY.
                int goalX = enemy.lastX + random.nextInt() % 3;
                int goalY = enemy.lastY + random.nextInt() % 3;
                if (GameCanvas.battleView.isWalkable(goalX, goalY)) {
                    goalX = enemy.lastX;
                    goalY = enemy.lastY;
                }
                enemy.setTarget(goalX, goalY);
            }

            break;

        case 1: // AutoWalk Mode
            followPath();
            break;
        }

        animation.advance(); // 递进一帧
    }

    public final void followPath()
    {
        prevX = widthPx; // 预计算的位置
        prevY = heightPx;
        heightPx += clipY;
        widthPx += clipX;
        width = widthPx; // 更新位置
        height = heightPx;
        tileX = widthPx / tileSize;
        tileY = heightPx / tileSize;

        if (path.size() == 0 || path == null /*走完了*/) {
            setHeading(0);
            mode = 0;
            // When a chase ends, the wander centre moves to where the chase stopped.
            if (chasing2) {
                lastX = tileX;
                lastY = tileY;
                chasing2 = false;
            }
            return;
        }

        Point2 point = (Point2)path.firstElement();

        // A reached waypoint is dropped without changing heading on this update.
        if (tileX == point.posX && tileY == point.posY) {
            path.removeElementAt(0);
            return;
        }

        // X is closed before Y, so paths are walked as horizontal steps first, then vertical. The
        // heading is 3 when the waypoint's x is smaller and 4 when larger; otherwise it is 1 when
        // its y is smaller, else 2.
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
        if (!idle) return;
        animation.draw(graphics, width - GameCanvas.lastKey + GameCanvas.frameCounter,
            height - GameCanvas.margin + GameCanvas.goldCount);
    }

    public final void playSound()
    {
        Analytics.release("MiFeng"); // 释放图片资源
    }

    static {
        random = new Random();
    }
}
