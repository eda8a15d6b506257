package unnamed;

/**
 * Something that can be owned, bought and sold: a Potion (kind 0) or a Gear (kind 1).
 */
public abstract class Goods {
    /** 0 potion, 1 equipment */
    public int kind;
    /** Index in GameCanvas.actorTable (potions) or GameCanvas.npcTable (equipment) */
    public int id;
    public String name;
    public String description;
    public int price;
    /** Sub-type: shops list a tier only once it is unlocked, and tier 7 goods cast a skill in battle */
    public int tier;

    // Potion effects. percent restores that share of the maximum instead of the fixed amounts.
    public int hpRestore;
    /**
     * The fixed amounts are used only while percent is 0.
     */
    public int rageRestore;
    public int percent;
    /**
     * Restored as a fixed amount even when percent is set.
     */
    public int mpRestore;

    // Equipment data
    public int requiredLevel;
    /** Hero index 0-2 that may wear it, 3 for everyone */
    public int owner;
    /** Equipment slot 0-4 */
    public int slot;
}
