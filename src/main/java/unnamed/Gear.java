package unnamed;

/**
 * Equipment as it is owned and worn: the stats of an Equipment that Hero adds to a hero.
 */
public final class Gear extends Goods {
    /** Added to dodge (stat 13) */
    public int dodgeChance;
    /** Added to crit chance (stat 9) */
    public int critChance;
    /** Added to the MP maximum (stat 2) */
    public int maxMp;
    /** Added to the HP maximum (stat 1) */
    public int maxHp;
    /** Added to attack (stat 3) */
    public int attack;

    /**
     * hp, mp, attack, crit and dodge are stats 1, 2, 3, 9 and 13 of the Equipment; the Hero
     * getGear getters sum them over the worn gear.
     */
    public Gear(int id, String name, String description, int slot, int owner, int price,
            int requiredLevel, int hp, int mp, int attack, int crit, int dodge) {
        // kind 1 sends a Gear to Inventory.equipmentEntries. tier and the potion fields are not
        // set and stay 0.
        this.kind = 1;
        this.id = id;
        this.name = name;
        this.description = description;
        this.slot = slot;
        this.owner = owner;
        this.price = price;
        this.requiredLevel = requiredLevel;
        // The argument order hp, mp, attack, crit, dodge differs from the field order above.
        this.maxHp = hp;
        this.maxMp = mp;
        this.attack = attack;
        this.critChance = crit;
        this.dodgeChance = dodge;
    }
}
