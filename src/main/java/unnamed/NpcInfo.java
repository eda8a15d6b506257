package unnamed;

public final class NpcInfo
{
    public String portraitName;
    public String speaker;
    public String walkerName;

    /**
     * The argument order is speaker, portrait, walker, which differs from the field order.
     */
    public NpcInfo(String speaker, String portrait, String walker)
    {
        this.speaker = speaker;
        portraitName = portrait;
        // All three strings are stored as given, null included.
        walkerName = walker;
    }
}
