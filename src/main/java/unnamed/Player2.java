package unnamed;

/**
 * One-shot sprite. Mode 1 plays once, then hides on the last frame.
 */
public final class Player2 extends Walker {

    int counter;
    boolean attackDone;

    public Player2() {
        attackDone = false;
        animator = new Animator("M13");
        clipWidth = 24;
        clipHeight = 24;
    }

    public final void update() {
        if (animId != animationIndex()) {
            refreshAnimation();
        }
        animator.advance();
        // The animation is held on its last frame and the sprite is hidden, so it is not replayed.
        if (mode == 1 && animator.isFinished()) {
            animator.seekLast();
            attackDone = true;
            visible = false;
        }
    }

    public final int animationIndex() {
        int index = 0;
        if (mode == 0) {
            index = 0;
        } else if (mode == 1) {
            index = 1;
        }
        return index;
    }

    /**
     * Always plays the same "M13" sound as its animation pack.
     */
    public final void playSound() {
        Analytics.release("M13");
    }
}
