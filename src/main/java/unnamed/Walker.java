/*
 * Map unit that moves by a per-frame velocity and picks its animation clip from mode, subMode and
 * facing direction. setTarget asks the path finder for a route, which arrives through setPath as a
 * Vector of tile Points. While phase is not 0 and mode is 1, update calls followPath, which steers
 * with setHeading until the path is empty and then snaps the unit to a tile center. Phase 0 skips
 * path following and keeps moving by the current velocity.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Unit that moves tile by tile along a path of Point entries.
 */
public class Walker extends Sprite {

    private static String[][] table;
    public int mode;
    public int subMode;
    int phase;
    public int speed; // 移动速度（像素/帧）

    protected Animator animator;
    public int animId;
    public boolean interactive;

    public long until;
    public int direction;

    int[] directionOrder;
    public Point target;
    public Vector path;
    boolean waiting;
    boolean chasing;
    int tileSize;
    public int index;
    public boolean keepFacing;

    static {
        // Reads "/Npc.bin": a UTF header that is skipped, an int row count, then three UTF strings
        // for each row. Any failure is printed, and table is left as it was at the point of the
        // error.
        try {
            DataInputStream in = GameUtil
                    .openResource("/" + ObjectKinds.npcKind + ".bin");
            in.readUTF();
            int n;
            table = new String[n = in.readInt()][3];
            for (int i = 0; i < n; i++)
                for (int j = 0; j < 3; j++)
                    table[i][j] = in.readUTF();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This constructor creates no animator and leaves npcId and interactive at their defaults;
     * TreasureChest, for example, sets its own animator after calling it.
     */
    public Walker() {
        subMode = 0;
        phase = 0;
        speed = 6;
        animId = 0;
        direction = 2;
        directionOrder = new int[]{0, 2, 1, 3, 4};
        waiting = false;
        chasing = false;
        tileSize = 16;
        keepFacing = false;
    }

    public Walker(int id) {
        directionOrder = new int[]{0, 2, 1, 3, 4};
        subMode = 0;
        phase = 0;
        speed = 6;
        animId = 0;
        direction = 2;
        waiting = false;
        chasing = false;
        tileSize = 16;
        keepFacing = false;
        interactive = true;
        npcId = id;
        spriteWidth = 16;
        spriteHeight = 32;
        // Animation pack is chosen by npcId through npcInfos.
        animator = new Animator(nameOf(npcId));
        // Setting the clip here means update skips refreshAnimation until mode, subMode or
        // direction changes.
        animId = animationIndex();
        animator.setClip(animId);
    }

    private static String nameOf(int id) {
        return GameCanvas.npcInfos[id].walkerName;
    }

    public void setPosition(int x, int y) {
        // Tiles are found by dividing by 16, and the fixed-point copy is scaled by 1000, so x = 40
        // gives tileX 2 and fixedX 40000. The previous tile is set equal to the new one.
        this.pixelX = x;
        this.pixelY = y;
        this.posX = this.pixelX;
        this.posY = this.pixelY;
        this.fixedX = this.posX * 1000;
        this.fixedY = this.posY * 1000;
        this.tileX = this.posX / 16;
        this.tileY = this.posY / 16;
        this.prevTileX = this.tileX;
        this.prevTileY = this.tileY;
    }

    public void update() {
        // Only a change in the computed clip index switches clips, so an unchanged clip keeps
        // playing without a restart.
        if (animId != animationIndex()) {
            refreshAnimation();
        }
        // Phase 0 keeps moving by its velocity every frame without following a path.
        if (phase == 0) {
            this.prevX = this.pixelX;
            this.prevY = this.pixelY;
            this.pixelY += this.velocityY;
            this.pixelX += this.velocityX;
            this.posX = this.pixelX;
            this.posY = this.pixelY;
            this.tileX = this.pixelX / tileSize;
            this.tileY = this.pixelY / tileSize;
        } else {
            // Outside phase 0, only mode 1 moves the unit; in other modes it stays in place while
            // its animation still advances.
            switch (mode) {
                case 1:
                    followPath();
                    break;
                default:
                    break;
            }
        }
        animator.advance();
    }

    public int animationIndex() {
        // With directionOrder {0, 2, 1, 3, 4}, mode 0 maps direction 1 to clip 1, 2 to 0, 3 to 2,
        // 4 to 3 and 0 to -1. Mode 1 adds 4, so walking right (direction 4) plays clip 7. Modes
        // other than 0, 1 and 2 give clip 0.
        int anim = 0;
        if (mode == 0) {
            anim = directionOrder[direction] - 1;
        } else if (mode == 1) {
            anim = 4 + directionOrder[direction] - 1;
        } else if (mode == 2) {
            if (subMode == 0) {
                anim = 11;
            } else if (subMode == 1) {
                anim = 12;
            } else if (subMode == 2) {
                anim = 10;
            }
        }
        return anim;
    }

    public void refreshAnimation() {
        animId = animationIndex();
        animator.setClip(animId);
    }

    public void paint(Graphics g) {
        // Hidden walkers still update; only the drawing is skipped.
        if (!visible) {
            return;
        }
        animator
                .draw(
                        g,
                        this.posX
                                - GameCanvas.scrollX
                                + GameCanvas.shakeX,
                        this.posY
                                - GameCanvas.scrollY
                                + GameCanvas.shakeY);
    }

    /**
     * Sets a destination, registers with the path finder, and sets phase 12 so that update runs
     * followPath.
     */
    public final void setTarget(int x, int y) {
        // target is set before findPath, so the path finder receives a walker that already holds
        // its destination.
        target = new Point(x, y);
        GameCanvas.pathFinder.findPath(this);
        this.phase = 12;
        // Only a waiting walker has its mode forced here. If it is chasing, mode 1 lets update
        // follow the path at once; otherwise mode 0 keeps it still until something sets mode 1.
        if (waiting) {
            if (chasing) {
                this.mode = 1;
                return;
            }
            this.mode = 0;
        }
    }

    public final void setPath(Vector paths) {
        // The Vector is stored by reference; followPath removes reached points from it, so the
        // caller sees the same list shrink.
        this.path = paths;
    }

    public void followPath() {
        // Moves first with the velocity chosen on the previous step, then recomputes the tile and
        // checks the path.
        this.prevX = this.pixelX;
        this.prevY = this.pixelY;
        this.pixelY += this.velocityY;
        this.pixelX += this.velocityX;
        this.posX = this.pixelX;
        this.posY = this.pixelY;
        this.tileX = this.pixelX / tileSize;
        this.tileY = this.pixelY / tileSize;
        if (path != null && path.size() != 0) {
            Point dest = (Point) path.firstElement();
            // Path Points hold tile coordinates. Reaching one only removes it, and the current
            // heading stays until the next call chooses a new one.
            if (tileX == dest.posX && tileY == dest.posY) {
                path.removeElementAt(0);
                return;
            }
            // Horizontal distance is closed first: heading 3 moves left and heading 4 right. Only
            // when the column matches does heading 1 move up or heading 2 move down.
            if (tileX != dest.posX) {
                if (dest.posX < tileX) {
                    setHeading(3);
                    return;
                }
                setHeading(4);
                return;
            }
            if (dest.posY < tileY) {
                setHeading(1);
                return;
            }
            setHeading(2);
            return;
        }
        // 路径走完：停下并对齐到格子中心
        setHeading(0);
        // Snaps to the tile center: pixel 45 becomes (2 << 4) + 8 = 40. fixedX, fixedY, tileX and
        // tileY are not updated here.
        this.pixelY = (this.pixelY / 16 << 4) + 8;
        this.pixelX = (this.pixelX / 16 << 4) + 8;
        this.posX = this.pixelX;
        this.posY = this.pixelY;
        this.mode = 0;
        // The next phase depends on npcId: 0 goes to phase 1, 1 to 2 go to phase 0, and anything
        // higher goes to phase 2.
        if (this.npcId == 0) {
            this.phase = 1;
            return;
        }
        if (this.npcId <= 2) {
            this.phase = 0;
            return;
        }
        this.phase = 2;
    }

    public final void setHeading(int heading) {
        // Repeating the current heading returns early, so the velocity is not reassigned even if
        // speed has changed.
        if (this.moveDirection == heading) {
            return;
        }
        this.moveDirection = heading;
        if (this.moveDirection != 0) {
            // With keepFacing set, the unit keeps its facing while it is moving.
            if (!this.keepFacing) {
                this.direction = this.moveDirection;
            }
            // Any moving heading sets mode 1, which selects the walking clips and lets update call
            // followPath; heading 0 sets mode 0.
            this.mode = 1;
        } else {
            this.mode = 0;
        }
        switch (this.moveDirection) {
            case 0:
                this.velocityX = 0;
                this.velocityY = 0;
                return;
            case 1:
                this.velocityX = 0;
                this.velocityY = -speed;
                return;
            case 4:
                this.velocityX = speed;
                this.velocityY = 0;
                return;
            case 2:
                this.velocityX = 0;
                this.velocityY = speed;
                return;
            case 3:
                this.velocityX = -speed;
                this.velocityY = 0;
                return;
            default:
                break;
        }
    }

    public final void faceWaypoint(PlayerSprite object, int index) {
        // Uses every fourth trail entry, so index 3 reads trail[12].
        int x = object.trail[index << 2].posX;
        int y = object.trail[index << 2].posY;
        this.moveDirection = 0;
        // A horizontal difference wins over a vertical one. Unlike setHeading, this method always
        // turns the facing and reassigns the velocity, even when the heading has not changed.
        if (this.posX != x) {
            if (this.posX < x)
                this.moveDirection = 4;
            else
                this.moveDirection = 3;
        } else if (this.posY != y) {
            if (this.posY < y)
                this.moveDirection = 2;
            else
                this.moveDirection = 1;
        }
        if (this.moveDirection != 0) {
            this.direction = this.moveDirection;
            this.mode = 1;
        } else {
            this.mode = 0;
        }
        switch (this.moveDirection) {
            case 0:
                this.velocityX = 0;
                this.velocityY = 0;
                return;
            case 1:
                this.velocityX = 0;
                this.velocityY = -speed;
                return;
            case 4:
                this.velocityX = speed;
                this.velocityY = 0;
                return;
            case 2:
                this.velocityX = 0;
                this.velocityY = speed;
                return;
            case 3:
                this.velocityX = -speed;
                this.velocityY = 0;
                return;
            default:
                break;
        }
    }

    public void setMode(int anim) {
        // Reverses animationIndex for mode 2: clips 11, 12 and 10 map to subMode 0, 1 and 2. Any
        // other value sets mode 0 and leaves subMode unchanged.
        if (anim == 11) {
            mode = 2;
            subMode = 0;
            return;
        }
        if (anim == 12) {
            mode = 2;
            subMode = 1;
            return;
        }
        if (anim == 10) {
            mode = 2;
            subMode = 2;
            return;
        } else {
            mode = 0;
            return;
        }
    }

    public void releasePack() {
        // Releases the pack named in npcInfos for npcId, the same name the id constructor loaded.
        SpritePackCache.release(nameOf(npcId));
    }
}
