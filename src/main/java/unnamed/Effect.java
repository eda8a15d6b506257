/*
 * Draws short-lived battle effects, and the constructor's type picks one of three kinds. Type 0
 * plays an animation loaded from a named pack. Type 1 draws a damage number from digit strips in
 * BattleScreen.hitImages, or fixed text when the dodge flag is 1. Type 2 draws filled concentric
 * rings, one pattern row per paint, until the rows run out. Every kind is offset by the battle
 * shake.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Effect extends Sprite {
    /**
     * Only type 0 creates an animator, so resetFrame works only on a type 0 effect.
     */
    public Effect(int type, int value, int x, int y, int dodge, String name) {
        this.timer = 0;
        this.jitter = 0;
        this.rise = 0;
        this.active = false;
        this.bubbleColors = new int[] { 0, 16383224, 16577480, 16291120, 16740376, 16262656, 13107202,
                                        7405569, 3145740 };
        this.otherBubbleColors = new int[] { 0, 16382910, 10877693, 2486452, 317629, 638463, 364253, 281774,
                                             3145740 };
        this.shape = 0;
        this.baseSize = 20;
        this.sizeStep = 10;
        this.step = 1;
        this.patternA = new byte[][] { { 1, 2, 3, 4, 5, 6, 7,
                                         8 }, { 2, 3, 4, 5, 6, 7, 8 }, { 3, 4, 5, 6, 7, 8 },
                { 4, 5, 6, 7, 8 }, { 5, 6, 7, 8 }, { 6, 7, 8 }, { 7, 8 }, { 8 } };
        this.patternB = new byte[][] { { 1, 2, 3, 4, 5 }, { 2, 3, 4, 5, 6 }, { 3, 4, 5, 6, 7 },
                { 4, 5, 6, 7, 8 }, { 5, 6, 7, 8 }, { 6, 7, 8 }, { 7, 8 }, { 8 } };
        this.type = type;
        if (this.type == 0) {
            this.packName = name;
            this.animator = new Animator(this.packName);
            setPosition(x, y);
        } else if (this.type == 1) {
            this.value = value;
            setPosition(x, y);
            this.dodgeFlag = dodge;
            // Java's remainder keeps the sign of nextInt(), so jitter falls in -17..17 and spreads
            // the numbers vertically.
            this.jitter = GameCanvas.random.nextInt() % 18;
        } else if (this.type == 2) {
            this.animating = true;
            setPosition(x, y);
            this.shape = value;
        }
    }

    /**
     * Sets the animator clip and restarts the timer; the second argument is ignored.
     */
    public final void resetFrame(int frame, int unused) {
        this.animator.setClip(frame);
        this.timer = 0;
    }

    public final void paint(Graphics g) {
        // type 0: animation, type 1: damage number or dodge text, type 2: expanding rings
        if (this.type == 0) {
            // The position is offset by the battle shake.
            this.animator.draw(g, this.posX + BattleScreen.shakeX, this.posY + BattleScreen.shakeY);
        } else if (this.type == 1) {
            if (this.dodgeFlag != 1) {
                // Digits come from the absolute value; the sign picks strip 1 for positive and
                // strip 0 for negative.
                int amount = Math.abs(this.value);
                int centerX = this.posX + BattleScreen.shakeX;
                char[] digits = String.valueOf(amount).toCharArray();
                if (this.value > 0) {
                    for (int index = 0; index < digits.length; index++) {
                        // Subtracting 48 turns a digit character into its 18-pixel column. For 125
                        // the row is 54 wide and starts at centerX-27, and '2' is read from source
                        // x 36.
                        GameCanvas.drawImageClipped(g, BattleScreen.hitImages[1], (digits[index] - 48) * 18, 0, 18,
                                        18,
                                        (centerX - 18 * digits.length / 2) + index * 18,
                                        this.posY - 50 + this.rise +
                                        this.jitter + BattleScreen.shakeY, 0);
                    }
                } else if (this.value != 0) {
                    for (int index = 0; index < digits.length; index++) {
                        GameCanvas.drawImageClipped(g, BattleScreen.hitImages[0], (digits[index] - 48) * 18,
                                        0, 18,
                                        18,
                                        (centerX - 18 * digits.length / 2) + index * 18,
                                        this.posY - 50 + this.rise +
                                        this.jitter + BattleScreen.shakeY, 0);
                    }
                }
            } else {
                GameCanvas.textRenderer.drawText(g, "\u95EA\u907F", this.posX + BattleScreen.shakeX,
                              (this.posY - 50 + this.rise + this.jitter) + BattleScreen.shakeY,
                              0);
            }
        } else if (this.type == 2) {
            int centerX = this.posX + BattleScreen.shakeX;
            int centerY = this.posY + BattleScreen.shakeY;
            if (this.animating) {
                // Any other shape leaves currentPattern unchanged.
                if (this.shape == 1) {
                    this.currentPattern = this.patternA;
                } else if (this.shape == 2) {
                    this.currentPattern = this.patternB;
                }
                // Rings are drawn outermost first so smaller ones paint over them. Ring i has
                // diameter baseSize+i*sizeStep and takes its colour index from the row. Row 1 of
                // patternA draws a diameter of 80 in colour 8 down to 20 in colour 2.
                for (int ring = this.currentPattern[this.step].length - 1; ring >= 0; --ring) {
                    int size = this.baseSize + ring * this.sizeStep;
                    g.setColor(this.bubbleColors[this.currentPattern[this.step][ring]]);
                    g.fillArc(centerX - size / 2, centerY - size / 2, size, size, 0, 360);
                }
                // Step starts at 1, so row 0 is never drawn. With eight rows, seven paints run
                // before animating clears and step goes back to 1, ready for a replay.
                ++this.step;
                if (this.step >= this.currentPattern.length) {
                    this.animating = false;
                    this.step = 1;
                }
            }
        }
    }

    int type;
    String packName;
    Animator animator;
    private int timer;
    private int value;
    private int dodgeFlag;
    private int jitter;
    /**
     * Added to the number's vertical position; nothing in this class changes it.
     */
    int rise;
    boolean active;
    private int[] bubbleColors;
    private int[] otherBubbleColors;
    private int shape;
    private int baseSize;
    private int sizeStep;
    public boolean animating;
    private int step;
    private byte[][] patternA;
    private byte[][] patternB;
    /**
     * Set from shape on each paint while animating.
     */
    private byte[][] currentPattern;
}
