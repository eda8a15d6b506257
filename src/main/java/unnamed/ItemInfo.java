package unnamed;

import java.util.Vector;

/**
 * Holds a copy of one GameCanvas.unitInfos entry. Each lookup builds new objects, so changing a
 * returned ItemInfo leaves the table untouched.
 */
public final class ItemInfo
{
    public String name;
    public String description;
    public int type;
    public int price;
    public int value;
    public int count;
    public int level;
    public boolean equippable;
    public boolean consumable;
    public int hpBonus;
    public int mpBonus;
    public String animName;

    /**
     * For type 0 or 1, only entries whose group equals level are considered. Type 0 collects items
     * of type 0 or 1, and type 1 collects items of type 2. Any type of 2 or more ignores level and
     * collects type 3. When nothing matches, the Vector comes back empty.
     */
    public static Vector getItemsByType(int level, int type)
    {
        Vector items = new Vector();

        for (int index = 0; index < GameCanvas.unitInfos.length; index++) {
            if (type < 2) {
                if (GameCanvas.unitInfos[index].range != level) continue;

                ItemInfo item = new ItemInfo();
                item.name = GameCanvas.unitInfos[index].name;
                item.description = GameCanvas.unitInfos[index].description;
                item.type = GameCanvas.unitInfos[index].damage;
                item.price = GameCanvas.unitInfos[index].hits;

                // A free item of type 0 is treated as type 2, so it lands in the type 1 list
                // rather than the type 0 list.
                if (item.price == 0 && item.type == 0) item.type = 2;

                item.value = GameCanvas.unitInfos[index].interval;
                item.count = GameCanvas.unitInfos[index].duration;
                item.level = GameCanvas.unitInfos[index].level;
                item.equippable = GameCanvas.unitInfos[index].targetsEnemy;
                item.consumable = GameCanvas.unitInfos[index].targetsAll;
                item.hpBonus = GameCanvas.unitInfos[index].hpBonus;
                item.mpBonus = GameCanvas.unitInfos[index].mpBonus;
                item.animName = GameCanvas.unitInfos[index].sound;

                if (type == 0 && item.type <= 1) items.addElement(item);
                else if (type == 1 && item.type == 2) items.addElement(item);
            } else {
                ItemInfo item = new ItemInfo();
                item.name = GameCanvas.unitInfos[index].name;
                item.description = GameCanvas.unitInfos[index].description;
                item.type = GameCanvas.unitInfos[index].damage;
                item.price = GameCanvas.unitInfos[index].hits;

                if (item.price == 0 && item.type == 0) item.type = 2;

                item.value = GameCanvas.unitInfos[index].interval;
                item.count = GameCanvas.unitInfos[index].duration;
                item.level = GameCanvas.unitInfos[index].level;
                item.equippable = GameCanvas.unitInfos[index].targetsEnemy;
                item.consumable = GameCanvas.unitInfos[index].targetsAll;
                item.hpBonus = GameCanvas.unitInfos[index].hpBonus;
                item.mpBonus = GameCanvas.unitInfos[index].mpBonus;
                item.animName = GameCanvas.unitInfos[index].sound;

                if (item.type == 3) items.addElement(item);
            }
        }

        return items;
    }

    /**
     * Scanning does not stop at a match, so with duplicate ids the last entry wins. Returns null
     * when no id matches.
     */
    public static ItemInfo getItem(int id)
    {
        ItemInfo item = null;

        for (int index = 0; index < GameCanvas.unitInfos.length; index++) {
            if (GameCanvas.unitInfos[index].cost == id) {
                item = new ItemInfo();
                item.name = GameCanvas.unitInfos[index].name;
                item.description = GameCanvas.unitInfos[index].description;
                item.type = GameCanvas.unitInfos[index].damage;
                item.price = GameCanvas.unitInfos[index].hits;

                if (item.price == 0 && item.type == 0) item.type = 2;

                item.value = GameCanvas.unitInfos[index].interval;
                item.count = GameCanvas.unitInfos[index].duration;
                item.level = GameCanvas.unitInfos[index].level;
                item.equippable = GameCanvas.unitInfos[index].targetsEnemy;
                item.consumable = GameCanvas.unitInfos[index].targetsAll;
                item.hpBonus = GameCanvas.unitInfos[index].hpBonus;
                item.mpBonus = GameCanvas.unitInfos[index].mpBonus;
                item.animName = GameCanvas.unitInfos[index].sound;
            }
        }

        return item;
    }

    public ItemInfo()
    {
    }
}
