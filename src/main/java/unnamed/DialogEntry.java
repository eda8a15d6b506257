package unnamed;

public final class DialogEntry
{
    public String description;
    public String speaker;
    public String detail;

    /**
     * The argument order is speaker, description, detail, which differs from the field order.
     */
    public DialogEntry(String speaker, String _description, String _detail)
    {
        this.speaker = speaker;
        description = _description;
        detail = _detail;
    }
}
