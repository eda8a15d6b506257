package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Effect sprite drawn either through an Animator or as a single image, depending on mode.
 */
public final class Effect2 extends Sprite {
    private int mode; // 0: 由动画来播放；其他: 由图片来播放
    private Image image;
    int frame2;
    Animator animator;
    private String path;

    public Effect2(int mode, String path) {
        this.path = path;
        this.mode = mode;
        if (this.mode == 0) {
            animator = new Animator(path);
            return;
        }
        image = GameUtil.loadImage("/" + path);
    }

    public final void paint(Graphics graphics) {
        if (mode == 0) {
            // Screen position is the world position shifted by the GameCanvas offsets, in the same
            // way Actor and Walker compute it.
            animator.draw(graphics, this.width - GameCanvas.lastKey + GameCanvas.frameCounter,
                    this.height - GameCanvas.margin + GameCanvas.goldCount);
            return;
        }
        // In image mode the image is centred horizontally on the anchor, and its bottom edge sits
        // on the anchor.
        GameCanvas.drawImageClipped(graphics, image, 0, 0, image.getWidth(), image.getHeight(),
                this.width - clipWidth / 2 - GameCanvas.lastKey + GameCanvas.frameCounter,
                this.height - clipHeight - GameCanvas.margin + GameCanvas.goldCount, 0);
    }

    public final void playSound() {
        // Only animator-mode effects play a sound; image mode stays silent.
        if (mode == 0) {
            Analytics.release(path);
        }
    }
}
