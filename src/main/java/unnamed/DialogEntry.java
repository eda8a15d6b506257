package unnamed;

public final class DialogEntry
{
    public String portraitName;
    public String speaker;
    public String walkerName;

    /**
     * The argument order is speaker, description, detail, which differs from the field order.
     */
    public DialogEntry(String speaker, String portrait, String walker)
    {
        this.speaker = speaker;
        portraitName = portrait;
        walkerName = walker;
    }
}
