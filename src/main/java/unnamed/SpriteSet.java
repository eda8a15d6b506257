/*
 * Holds public durations and frames arrays that other code fills.
 */
package unnamed;

public final class SpriteSet
{
    public short[] durations;
    public SpriteFrame[] frames;

    public SpriteSet()
    {
    }
}
