/*
 * Sprite data for one pack. load reads image names, shapes, poses and clips from a stream in that
 * order, and each later section indexes into an earlier one. Animator then reads the clips through
 * getFrameCount and getDuration.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SpriteSheet {

    private String path;
    private Shape[] shapes;
    private SpriteFrame[] poses;
    SpriteSet[] clips;

    public SpriteSheet(String path) {
        this.path = path;
    }

    public final int getDuration(int clip, int frame) {
        // Stored durations are divided by 100 with truncation: 250 gives 2 ticks, and any value
        // under 100 gives 0, which Animator treats as a held frame.
        return clips[clip].durations[frame] / 100;
    }

    public final int getFrameCount(int clip) {
        return clips[clip].frames.length;
    }

    public final void load(DataInputStream in, boolean useRootPath) throws IOException {
        short number;
        byte count;
        String[] imgs = new String[count = in.readByte()];
        for (int i = 0; i < count; i++)
            imgs[i] = in.readUTF();
        Image[] images = SpritePackCache.loadImages(path, imgs);
        number = in.readShort();
        shapes = new Shape[number];
        for (int i = 0; i < number; i++) {
            shapes[i] = new Shape();
            shapes[i].read(i, in, images);
        }
        number = in.readShort();
        poses = new SpriteFrame[number];
        for (int i = 0; i < number; i++) {
            poses[i] = new SpriteFrame();
            poses[i].load(i, in, shapes);
        }
        number = in.readShort();
        clips = new SpriteSet[number];
        for (int i = 0; i < number; i++) {
            clips[i] = new SpriteSet();
            SpriteSet clip = clips[i];
            // A read error ends only this clip, which keeps whatever arrays it had built; the next
            // clip still tries to read.
            try {
                // Each clip starts with one byte that is read and ignored, followed by a frame
                // count and that many pairs of pose index and duration.
                in.readByte();
                short frameCount = in.readShort();
                clip.frames = new SpriteFrame[frameCount];
                clip.durations = new short[frameCount];
                for (int j = 0; j < frameCount; j++) {
                    clip.frames[j] = poses[in.readShort()];
                    clip.durations[j] = in.readShort();
                }
            } catch (Exception e) {
            }
        }
    }
}
