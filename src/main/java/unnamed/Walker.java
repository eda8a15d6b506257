package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Unit that moves tile by tile along a path of Point2 entries.
 */
public class Walker extends Sprite {

    private static String[][] table;
    public int mode;
    public int subMode;
    int phase;
    public int speed; // 移动速度（像素/帧）

    protected Animator animator;
    public int animId;
    public boolean selected;

    public long until;
    public int direction;

    int[] directionOrder;
    public Point2 target;
    public Vector path;
    boolean waiting;
    boolean chasing;
    int tileSize;
    public int index;
    public boolean stopped;

    static {
        // The NPC table is read once per class load. Any failure leaves the table null, and the
        // error is only printed.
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

    public Walker() {
        subMode = 0;
        phase = 0;
        speed = 6;
        animId = 0;
        direction = 2;
        // This local array is unused.
        String paths[] = {"", "N02", "N03", "E11", "E12", "N10"};
        // Maps a direction to a clip offset. Direction 1 maps to 2 and direction 2 maps to 1.
        directionOrder = new int[]{0, 2, 1, 3, 4};
        waiting = false;
        chasing = false;
        tileSize = 16;
        stopped = false;
    }

    public Walker(int layerIndex) {
        String paths[] = {"", "N02", "N03", "E11", "E12", "N10"};
        directionOrder = new int[]{0, 2, 1, 3, 4};
        subMode = 0;
        phase = 0;
        speed = 6;
        animId = 0;
        direction = 2;
        waiting = false;
        chasing = false;
        tileSize = 16;
        stopped = false;
        selected = true;
        layer = layerIndex;
        clipWidth = 16;
        clipHeight = 32;
        // Animation pack is chosen by layer through skillInfos.
        animator = new Animator(nameOf(layer));
        animId = animationIndex();
        animator.setClip(animId);
    }

    private static String nameOf(int layerIndex) {
        String nameString = GameCanvas.skillInfos[layerIndex].detail;
        return nameString;
    }

    public void setSize(int w, int h) {
        this.widthPx = w;
        this.heightPx = h;
        this.width = this.widthPx;
        this.height = this.heightPx;
        // Fixed-point copies scaled by 1000; e.g. 40 becomes 40000.
        this.fixedWidth = this.width * 1000;
        this.fixedHeight = this.height * 1000;
        // Tile coordinates for 16 px tiles, e.g. 40 becomes tile 2.
        this.tileX = this.width / 16;
        this.tileY = this.height / 16;
        this.cellCols = this.tileX;
        this.cellRows = this.tileY;
    }

    public void update() {
        if (animId != animationIndex()) {
            refreshAnimation();
        }
        // Phase 0 keeps moving by the clip delta every frame without following a path.
        if (phase == 0) {
            this.prevX = this.widthPx;
            this.prevY = this.heightPx;
            this.heightPx += this.clipY;
            this.widthPx += this.clipX;
            this.width = this.widthPx;
            this.height = this.heightPx;
            this.tileX = this.widthPx / tileSize;
            this.tileY = this.heightPx / tileSize;
        } else {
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
        int anim = 0;
        if (mode == 0) {
            // Walking clips are 4 higher than standing clips for the same direction.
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
        if (!visible) {
            return;
        }
        animator
                .draw(
                        g,
                        this.width
                                - GameCanvas.lastKey
                                + GameCanvas.frameCounter,
                        this.height
                                - GameCanvas.margin
                                + GameCanvas.goldCount);
    }

    /**
     * Sets a destination, registers with the controller, and sets phase 12 so that update runs
     * followPath.
     */
    public final void setTarget(int x, int y) {
        target = new Point2(x, y);
        GameCanvas.controller.findPath(this);
        this.phase = 12;
        if (waiting) {
            if (chasing) {
                this.mode = 1;
                return;
            }
            this.mode = 0;
        }
    }

    public final void setPath(Vector paths) {
        this.path = paths;
    }

    /**
     * Moves first, then steers toward the first waypoint. Horizontal distance is closed before
     * vertical.
     */
    public void followPath() {
        this.prevX = this.widthPx;
        this.prevY = this.heightPx;
        this.heightPx += this.clipY;
        this.widthPx += this.clipX;
        this.width = this.widthPx;
        this.height = this.heightPx;
        this.tileX = this.widthPx / tileSize;
        this.tileY = this.heightPx / tileSize;
        if (path != null && path.size() != 0) {
            Point2 dest = (Point2) path.firstElement();
            // Once the waypoint tile is reached, it is dropped and the next call steers toward the
            // following one.
            if (tileX == dest.posX && tileY == dest.posY) {
                path.removeElementAt(0);
                return;
            }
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
        // Snaps to the tile centre, e.g. 37 becomes 32 + 8 = 40.
        this.heightPx = (this.heightPx / 16 << 4) + 8;
        this.widthPx = (this.widthPx / 16 << 4) + 8;
        this.width = this.widthPx;
        this.height = this.heightPx;
        this.mode = 0;
        // The next phase depends on layer: 0 goes to phase 1, 1 to 2 go to phase 0, and anything
        // higher goes to phase 2.
        if (this.layer == 0) {
            this.phase = 1;
            return;
        }
        if (this.layer <= 2) {
            this.phase = 0;
            return;
        }
        this.phase = 2;
    }

    /**
     * Heading 0 stops; 1 is up, 2 is down, 3 is left and 4 is right. Repeating the same heading
     * keeps the current speed.
     */
    public final void setHeading(int heading) {
        if (this.zOrder == heading) {
            return;
        }
        this.zOrder = heading;
        if (this.zOrder != 0) {
            // A stopped unit keeps its facing while it is moving.
            if (!this.stopped) {
                this.direction = this.zOrder;
            }
            this.mode = 1;
        } else {
            this.mode = 0;
        }
        switch (this.zOrder) {
            case 0:
                this.clipX = 0;
                this.clipY = 0;
                return;
            case 1:
                this.clipX = 0;
                this.clipY = -speed;
                return;
            case 4:
                this.clipX = speed;
                this.clipY = 0;
                return;
            case 2:
                this.clipX = 0;
                this.clipY = speed;
                return;
            case 3:
                this.clipX = -speed;
                this.clipY = 0;
                return;
            default:
                break;
        }
    }

    public final void faceWaypoint(PlayerSprite object, int index) {
        // Trail entries are spaced 4 apart, so waypoint n is trail[4n].
        int x = object.trail[index << 2].posX;
        int y = object.trail[index << 2].posY;
        this.zOrder = 0;
        // Steers along x first, then y. Unlike setHeading, it always updates the direction.
        if (this.width != x) {
            if (this.width < x)
                this.zOrder = 4;
            else
                this.zOrder = 3;
        } else if (this.height != y) {
            if (this.height < y)
                this.zOrder = 2;
            else
                this.zOrder = 1;
        }
        if (this.zOrder != 0) {
            this.direction = this.zOrder;
            this.mode = 1;
        } else {
            this.mode = 0;
        }
        switch (this.zOrder) {
            case 0:
                this.clipX = 0;
                this.clipY = 0;
                return;
            case 1:
                this.clipX = 0;
                this.clipY = -speed;
                return;
            case 4:
                this.clipX = speed;
                this.clipY = 0;
                return;
            case 2:
                this.clipX = 0;
                this.clipY = speed;
                return;
            case 3:
                this.clipX = -speed;
                this.clipY = 0;
                return;
            default:
                break;
        }
    }

    /**
     * Animation ids 10 to 12 select mode 2; any other id falls back to mode 0.
     */
    public void setMode(int anim) {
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

    public void playSound() {
        Analytics.release(nameOf(layer));
    }
}
