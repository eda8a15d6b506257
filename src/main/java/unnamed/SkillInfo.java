package unnamed;

import java.util.Vector;

/**
 * Holds a copy of one GameCanvas.skills entry. Each lookup builds new objects, so changing a
 * returned SkillInfo leaves the table untouched.
 */
public final class SkillInfo
{
    public String name;
    public String description;
    public int type;
    public int mpCost;
    public int power;
    public int turns;
    public int level;
    public boolean targetsEnemy;
    public boolean targetsAll;
    public int hpBonus;
    public int mpBonus;
    public String animName;

    /**
     * For listKind 0 or 1, only skills whose owner equals owner are considered. listKind 0 collects
     * skills of type 0 or 1, and listKind 1 collects skills of type 2. Any listKind of 2 or more
     * ignores owner and collects type 3. When nothing matches, the Vector comes back empty.
     */
    public static Vector getItemsByType(int owner, int listKind)
    {
        Vector items = new Vector();

        for (int index = 0; index < GameCanvas.skills.length; index++) {
            // listKind 0 and 1 filter by owner before copying. Higher kinds copy every skill and
            // filter by type only after the remap.
            if (listKind < 2) {
                if (GameCanvas.skills[index].owner != owner) continue;

                SkillInfo item = new SkillInfo();
                item.name = GameCanvas.skills[index].name;
                item.description = GameCanvas.skills[index].description;
                item.type = GameCanvas.skills[index].type;
                item.mpCost = GameCanvas.skills[index].mpCost;

                // A type 0 skill with no MP cost is treated as type 2, so it lands in the listKind 1
                // list rather than the listKind 0 list.
                if (item.mpCost == 0 && item.type == 0) item.type = 2;

                item.power = GameCanvas.skills[index].power;
                item.turns = GameCanvas.skills[index].turns;
                item.level = GameCanvas.skills[index].level;
                item.targetsEnemy = GameCanvas.skills[index].targetsEnemy;
                item.targetsAll = GameCanvas.skills[index].targetsAll;
                item.hpBonus = GameCanvas.skills[index].hpBonus;
                item.mpBonus = GameCanvas.skills[index].mpBonus;
                item.animName = GameCanvas.skills[index].animName;

                // type <= 1 also admits negative types. An owned type 3 skill is dropped from both
                // owner lists.
                if (listKind == 0 && item.type <= 1) items.addElement(item);
                else if (listKind == 1 && item.type == 2) items.addElement(item);
            } else {
                SkillInfo item = new SkillInfo();
                item.name = GameCanvas.skills[index].name;
                item.description = GameCanvas.skills[index].description;
                item.type = GameCanvas.skills[index].type;
                item.mpCost = GameCanvas.skills[index].mpCost;

                // The remap never produces type 3, so it does not change what this branch
                // collects.
                if (item.mpCost == 0 && item.type == 0) item.type = 2;

                item.power = GameCanvas.skills[index].power;
                item.turns = GameCanvas.skills[index].turns;
                item.level = GameCanvas.skills[index].level;
                item.targetsEnemy = GameCanvas.skills[index].targetsEnemy;
                item.targetsAll = GameCanvas.skills[index].targetsAll;
                item.hpBonus = GameCanvas.skills[index].hpBonus;
                item.mpBonus = GameCanvas.skills[index].mpBonus;
                item.animName = GameCanvas.skills[index].animName;

                if (item.type == 3) items.addElement(item);
            }
        }

        return items;
    }

    /**
     * Scanning does not stop at a match, so with duplicate ids the last entry wins. Returns null
     * when no id matches.
     */
    public static SkillInfo getItem(int id)
    {
        SkillInfo item = null;

        // Every match allocates a new copy, and only the last one is returned.
        for (int index = 0; index < GameCanvas.skills.length; index++) {
            if (GameCanvas.skills[index].id == id) {
                item = new SkillInfo();
                item.name = GameCanvas.skills[index].name;
                item.description = GameCanvas.skills[index].description;
                item.type = GameCanvas.skills[index].type;
                item.mpCost = GameCanvas.skills[index].mpCost;

                // The same remap, so a type 0 skill costing no MP reads as type 2 wherever
                // SkillInfo is used.
                if (item.mpCost == 0 && item.type == 0) item.type = 2;

                item.power = GameCanvas.skills[index].power;
                item.turns = GameCanvas.skills[index].turns;
                item.level = GameCanvas.skills[index].level;
                item.targetsEnemy = GameCanvas.skills[index].targetsEnemy;
                item.targetsAll = GameCanvas.skills[index].targetsAll;
                item.hpBonus = GameCanvas.skills[index].hpBonus;
                item.mpBonus = GameCanvas.skills[index].mpBonus;
                item.animName = GameCanvas.skills[index].animName;
            }
        }

        return item;
    }

    /**
     * Fields start at 0, false and null; only the lookups fill them.
     */
    public SkillInfo()
    {
    }
}
