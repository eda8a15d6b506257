/*
 * Sprite that owns an Animator loaded from the pack named at construction, and draws the
 * animator's current frame at its world position shifted by the canvas scroll and shake offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Actor extends Sprite {
    String name;
    public Animator animator;
    public int state = 0;
    int playsLeft = 0;
    boolean finished = false;

    public Actor(String name, int plays) {
        this.name = name;
        animator = new Animator(name);
        this.playsLeft = plays;
        new Spawner();
    }

    public final void paint(Graphics graphics) {
        animator.draw(graphics, this.posX - GameCanvas.scrollX + GameCanvas.shakeX,
                this.posY - GameCanvas.scrollY + GameCanvas.shakeY);
    }
}
