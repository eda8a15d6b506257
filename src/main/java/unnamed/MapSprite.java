package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map sprite drawn either through an Animator or as a single image, depending on mode.
 */
public final class MapSprite extends Sprite {
    private int mode; // 0: 由动画来播放；其他: 由图片来播放
    private Image image;
    int imageFrame;
    Animator animator;
    private String path;

    /**
     * Any mode other than 0 loads the image once, with a leading slash that the animator path does
     * not get.
     */
    public MapSprite(int mode, String path) {
        this.path = path;
        this.mode = mode;
        if (this.mode == 0) {
            animator = new Animator(path);
            return;
        }
        image = GameUtil.loadImage("/" + path);
    }

    /**
     * Image mode offsets by spriteWidth and spriteHeight, not the image size. For example, posX
     * 100, spriteWidth 32, scrollX 40 and shakeX 0 draw at x 44.
     */
    public final void paint(Graphics graphics) {
        if (mode == 0) {
            // Screen position is the world position shifted by the GameCanvas scroll and shake offsets, in the same
            // way Actor and Walker compute it.
            animator.draw(graphics, this.posX - GameCanvas.scrollX + GameCanvas.shakeX,
                    this.posY - GameCanvas.scrollY + GameCanvas.shakeY);
            return;
        }
        // In image mode the image is centred horizontally on the anchor, and its bottom edge sits
        // on the anchor.
        GameCanvas.drawImageClipped(graphics, image, 0, 0, image.getWidth(), image.getHeight(),
                this.posX - spriteWidth / 2 - GameCanvas.scrollX + GameCanvas.shakeX,
                this.posY - spriteHeight - GameCanvas.scrollY + GameCanvas.shakeY, 0);
    }

    public final void releasePack() {
        // Only animator mode loaded a sprite pack; image mode has none to release.
        if (mode == 0) {
            SpritePackCache.release(path);
        }
    }
}
