package unnamed;

public interface AttributeNames
{
    /**
     * Holds sixteen display labels; the key list in initialize has the same count.
     */
    public static final String[] attributeNames = {
        "\u7b49\u7ea7", "HP\u4e0a\u9650", "MP\u4e0a\u9650", "\u4f4e\u653b", "\u9ad8\u653b", "\u4f53\u529b", "\u529b\u91cf", "\u654f\u6377", "\u8010\u529b", "\u66b4\u51fb\u6982\u7387\u2030", "\u66b4\u51fb\u589e\u91cf", "\u9632\u5fa1\u529b", "\u9b54\u6297", "\u95ea\u907f\u2030", "\u683c\u6321\u53cd\u51fb\u2030", "\u653b\u901f"
    };
    /**
     * initialize always returns true and has no other effect, so this is set to true directly: a
     * call to a static interface method does not run on the phone's class loader.
     */
    public static final boolean initialized = true;

    static boolean initialize()
    {
        String[] names =
            (new String[] {
                 "lv", "hpmax", "mpmax", "attlow", "atthigh", "int", "str",
                 "cel", "mgk", "pob", "poa", "pdef", "mdef", "dodge", "fb",
                 "delay"
             });
        return true;
    }
}
