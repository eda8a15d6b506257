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
     * Stream layout: a short part count; then, per part, a short index into shapes, a short x, a
     * short y and a byte of flags. Next comes a byte action count, with five shorts per action.
     * Two parts and one action take 2 + 14 + 1 + 10 = 27 bytes.
     */
    public final void load(int poseIndex, DataInputStream in, Shape[] shapes)
    {
        try {
            short count = in.readShort();
            offsetX = new short[count];
            offsetY = new short[count];
            flags = new byte[count];
            parts = new Shape[count];

            for (int index = 0; index < count; index++) {
                Shape part = shapes[in.readShort()];
                offsetX[index] = in.readShort();
                offsetY[index] = in.readShort();
                flags[index] = in.readByte();
                parts[index] = part;
            }

            byte actionCount = in.readByte();
            actions = new FrameData[actionCount];

            for (int actionIndex = 0; actionIndex < actionCount; actionIndex++) {
                FrameData action = new FrameData();
                action.type = in.readShort();
                action.endFrame = in.readShort();
                action.duration = in.readShort();
                action.pivotX = in.readShort();
                action.pivotY = in.readShort();
                actions[actionIndex] = action;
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
