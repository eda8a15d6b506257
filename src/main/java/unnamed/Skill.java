/*
 * Holds one character skill built from a long constructor argument list. Only some of the
 * arguments are stored, and toString labels the skill by its targeting flags.
 */
package unnamed;

/**
 * 角色技能
 */
public final class Skill {
    public int id;
    public int owner;
    public String name;
    public String description;
    public int type;
    public int mpCost;
    public int power;
    public int turns;
    public int cooldown;
    public boolean targetsEnemy, targetsAll;
    public int level, priority, tier;

    public String animName;
    public int hpBonus, mpBonus;

    static {
        String[] labels = new String[] {"伤害", "回复"};
        String[] actions = new String[] {"瞬发", "身体", "全屏", "飞行"};
    }

    public Skill(int id, int owner, String name, String description, int type, int mpCost, int power,
            int turns, int cooldown, int action, boolean targetsEnemy, boolean targetsAll, int formId,
            int level, int priority, int mp1, int tier, int mp2, int hp1, int hp2, int hp3, String animName,
            String badgeIcon) {
        this.id = id;
        this.owner = owner;
        this.name = name;
        this.description = description;
        this.type = type;
        this.mpCost = mpCost;
        this.power = power;
        this.turns = turns;
        this.cooldown = cooldown;
        this.targetsEnemy = targetsEnemy;
        this.targetsAll = targetsAll;
        this.level = level;
        this.priority = priority;
        this.tier = tier;
        this.animName = animName;
        // hp1 and mp1 become the bonuses; action, formId, mp2, hp2, hp3 and badgeIcon are not
        // stored.
        this.hpBonus = hp1;
        this.mpBonus = mp1;
    }

    public final String toString() {
        // targetsEnemy picks " 对敌" (on enemy) or " 对己" (on self), and targetsAll picks " 全体" (all)
        // or " 单体" (single). A single-target enemy skill therefore reads "name 对敌 单体".
        return name + (targetsEnemy ? " 对敌" : " 对己") + (targetsAll ? " 全体" : " 单体");
    }
}
