package unnamed;

/**
 * One action box of a sprite pose: five shorts from the pack. Type 1 marks a hit frame.
 */
public final class FrameData {
    public short type;
    /**
     * Held as shorts, so values range from -32768 to 32767.
     */
    public short endFrame;
    public short duration;
    public short pivotX;
    public short pivotY;
}
