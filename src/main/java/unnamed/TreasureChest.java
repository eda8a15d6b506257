package unnamed;

/**
 * Treasure chest on the map. Mode 1 plays the opening once, then hides on the last frame.
 */
public final class TreasureChest extends Walker {

    int entryIndex;
    boolean opened;

    public TreasureChest() {
        opened = false;
        animator = new Animator("M13");
        spriteWidth = 24;
        spriteHeight = 24;
    }

    public final void update() {
        // The animation is refreshed only when the mode maps to an index other than animId.
        if (animId != animationIndex()) {
            refreshAnimation();
        }
        animator.advance();
        // The animation is held on its last frame and the sprite is hidden, so it is not replayed.
        if (mode == 1 && animator.isFinished()) {
            animator.seekLast();
            opened = true;
            visible = false;
        }
    }

    /**
     * Mode 0 gives 0, mode 1 gives 1, and any other mode falls back to 0.
     */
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
     * Releases the "M13" sprite pack.
     */
    public final void releasePack() {
        // Holders of the shared sheet keep it; only the next loadSheet reads the file anew.
        SpritePackCache.release("M13");
    }
}
