/*
 * Plays one clip of a SpriteSheet and counts ticks per frame: callers choose a clip with setClip,
 * call advance once per update and then draw the current frame. A frame with a duration of 0 is
 * held, so advance stops there and isFinished reports the clip as done.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Animator {
    SpriteSheet sheet;
    int clip;
    int frame;
    private int tick;

    public Animator(String pack) {
        sheet = SpritePackCache.loadSheet(pack);
    }

    /**
     * Choosing the clip that is already playing keeps its frame and tick, so calling this on every
     * update does not restart the clip.
     */
    public final void setClip(int i) {
        if (i == clip) {
            return;
        }
        clip = i;
        frame = 0;
        tick = 0;
    }

    final void reset() {
        frame = 0;
        tick = 0;
    }

    final boolean isFinished() {
        if (frame != sheet.getFrameCount(clip) - 1) {
            return false;
        }
        int duration = sheet.getDuration(clip, frame);
        if (duration == 0) {
            return true;
        }
        // With a duration of 3 on the last frame, finished is reported at tick 2, which is the
        // tick before advance would wrap back to frame 0.
        return tick == duration - 1;
    }

    public final void seekLast() {
        frame = sheet.getFrameCount(clip) - 1;
        tick = 0;
    }

    final void draw(Graphics graphics, int x, int y) {
        if (tick < 0) {
            return;
        }
        sheet.clips[clip].frames[frame].draw(graphics, x, y);
    }

    final void advance() {
        int duration = sheet.getDuration(clip, frame);
        if (duration == 0) {
            return;
        }
        tick++;
        if (tick < duration) {
            return;
        }
        tick = 0;
        frame++;
        if (frame >= sheet.getFrameCount(clip)) {
            frame = 0;
        }
    }

    public final boolean hasHitbox() {
        SpriteFrame spriteFrame = sheet.clips[clip].frames[frame];
        for (int i = 0; i < spriteFrame.actions.length; i++) {
            if (spriteFrame.actions[i].type == 1) {
                return true;
            }
        }
        return false;
    }
}
