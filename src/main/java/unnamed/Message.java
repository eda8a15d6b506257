/*
 * Sprite for a dialogue portrait, chosen by messageId from the static packNames table. An empty
 * pack name means there is no portrait, and each method then returns before it touches the
 * animator. position selects both the clip to play and the side of the screen; refresh and finish
 * restart the clip, and releasePack returns the pack to SpritePackCache.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Message extends Sprite {
    static String[] packNames;
    Animator animator;
    int messageId;
    int position;
    boolean finished;
    String text;

    public Message(int messageId, int position) {
        finished = false;
        this.messageId = messageId;
        this.position = position;
        if (packNames[messageId].equals("")) {
            return;
        }
        animator = new Animator(packNames[messageId]);
        if (packNames[this.messageId].equals("")) {
            return;
        }
        finished = false;
        this.position = position;
        animator.setClip(position);
        animator.reset();
    }

    public final void paint(Graphics graphics) {
        if (packNames[messageId].equals("")) {
            return;
        }
        // Positions up to 4 draw at x = 120. Larger positions draw 120 pixels from the right edge:
        // on a 360-wide screen that is 180 + 60 = 240. Both sides sit 100 pixels plus hudHeight
        // above the bottom.
        if (position <= 4) {
            animator.draw(graphics, GameCanvas.screenWidth / 2 - (GameCanvas.screenWidth / 2 - 120),
                    GameCanvas.screenHeight - 100 - GameCanvas.hudHeight);
            return;
        }
        animator.draw(graphics, GameCanvas.screenWidth / 2 + (GameCanvas.screenWidth / 2 - 120),
                GameCanvas.screenHeight - 100 - GameCanvas.hudHeight);
    }

    /**
     * A quest notice: its text only, with no portrait.
     */
    public Message(String text) {
        this.text = text;
    }

    /**
     * Restarts the portrait animation before a new line is shown.
     */
    public final void refresh() {
        finished = false;
        if (packNames[messageId].equals("")) {
            return;
        }
        animator.reset();
    }

    public final void finish() {
        finished = true;
        if (packNames[messageId].equals("")) {
            return;
        }
        animator.reset();
    }

    public final void releasePack() {
        if (packNames[messageId].equals("")) {
            return;
        }
        SpritePackCache.release(packNames[messageId]);
    }
}
