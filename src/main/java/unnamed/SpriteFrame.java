package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class SpriteFrame
{
    private Shape[] parts;
    private short[] offsetX;
    private short[] offsetY;
    private byte[] flags;
    public FrameData[] actions;

    public SpriteFrame()
    {
    }

    /**
     * Stream layout: a short part count; then, per part, a short index into _parts, a short x, a
     * short y and a byte of flags. Next comes a byte action count, with five shorts per action.
     * Two parts and one action take 2 + 14 + 1 + 10 = 27 bytes.
     */
    public final void load(int frameSize, DataInputStream in, Shape[] _parts)
    {
        try {
            short count = in.readShort();
            offsetX = new short[count];
            offsetY = new short[count];
            flags = new byte[count];
            parts = new Shape[count];

            for (int index = 0; index < count; index++) {
                Shape part = _parts[in.readShort()];
                offsetX[index] = in.readShort();
                offsetY[index] = in.readShort();
                flags[index] = in.readByte();
                parts[index] = part;
            }

            byte actionCount = in.readByte();
            actions = new FrameData[actionCount];

            for (int index1 = 0; index1 < actionCount; index1++) {
                FrameData frame = new FrameData();
                frame.type = in.readShort();
                frame.endFrame = in.readShort();
                frame.duration = in.readShort();
                frame.pivotX = in.readShort();
                frame.pivotY = in.readShort();
                actions[index1] = frame;
            }

        } catch (Exception _ex) {
        }
    }

    public final void draw(Graphics graphics, int x, int y)
    {
        for (int index = 0; index < parts.length; index++)
            parts[index].draw(graphics, x + offsetX[index],
                y + offsetY[index], flags[index]);
    }
}
