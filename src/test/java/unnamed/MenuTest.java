/*
 * Opens the in-game menu from the field map with the left soft key and moves through its pages
 * with key presses. After each action it checks cursor fields, the box text and the game's data.
 * The five steps share one running game in name order: stats starts a new game with music, and
 * equipment opens the chest beside the start. items, skills and backToTitle then use what that
 * chest gave. Each step returns to the map, state 1511, except the last, which ends on the title.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game menu (state 104), opened with the left soft key on the map. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @Test
    public void a_stats() throws Throwable {
        Phone.run(MenuTest.class, "stats");
    }

    @Test
    public void b_equipment() throws Throwable {
        Phone.run(MenuTest.class, "equipment");
    }

    @Test
    public void c_items() throws Throwable {
        Phone.run(MenuTest.class, "items");
    }

    @Test
    public void d_skills() throws Throwable {
        Phone.run(MenuTest.class, "skills");
    }

    @Test
    public void e_backToTitle() throws Throwable {
        Phone.run(MenuTest.class, "backToTitle");
    }

    /** The chest at 11,14, beside the start: 止血草 x 2, 布衣 x 1, 金钱 100. */
    public static void openChest() {
        // The hero has to stand where the new game put it, beside the chest; the first FIRE opens
        // it, the second closes the box.
        Phone.press(Phone.FIRE);
        assertEquals(100, Hero.gold);
        Phone.press(Phone.FIRE);
    }

    static Inventory bag() {
        return (Inventory) Phone.get("inventory");
    }

    static Object shown() {
        // The expected strings use the bracketed, comma-separated form of this toString.
        return Phone.get("boxLines").toString();
    }

    public static void stats() {
        Phone.newGame(true);
        Phone.press(Phone.LSK);
        assertEquals("the menu opens on 人物", 104, Phone.game().state);
        // subMenu 0 is the first page, 人物.
        assertEquals(new Integer(0), Phone.get("subMenu"));
        // With one hero in the party, RIGHT cannot move groupIndex past 0.
        Phone.press(Phone.RIGHT);
        assertEquals("one hero in the party", new Integer(0), Phone.get("groupIndex"));
        // From the menu's first level one RSK returns to the map.
        Phone.press(Phone.RSK);
        assertEquals(1511, Phone.game().state);
    }

    public static void equipment() {
        openChest();
        // cloth and worn are read before the presses; assertSame then checks that slot 1 of hero 0
        // holds this same Goods object.
        Goods cloth = GameCanvas.equipmentGoods[1];
        Gear[] worn = GameCanvas.equipment[0];
        Phone.press(Phone.LSK);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("武器 -> 更换", "[没有合适装备]", shown());
        // The key sequence follows the cursor positions the menu keeps, so adding or reordering
        // menu entries shifts every later press.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertSame("衣服 -> 更换 -> 布衣", cloth, worn[1]);
        // Putting the 布衣 on takes it out of equipmentEntries and 卸下 puts it back, so the count
        // goes 0, then 1.
        assertEquals(0, bag().equipmentEntries.size());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertNull("卸下", worn[1]);
        assertEquals(1, bag().equipmentEntries.size());
        // Two RSKs leave the equipment page and then the menu.
        Phone.press(Phone.RSK);
        Phone.press(Phone.RSK);
        assertEquals(1511, Phone.game().state);
    }

    public static void items() {
        // hero is read once, and the rage check reads the same object.
        Hero hero = GameCanvas.characters[0];
        Phone.press(Phone.LSK);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // 装备 list: the 布衣 is put on from here.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("[已装备]", shown());
        assertSame(GameCanvas.equipmentGoods[1], GameCanvas.equipment[0][1]);
        Phone.press(Phone.FIRE);
        // 药品 list: 止血草 x 7, 怒气丹 x 5, 万灵丹 x 2.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("[已使用]", shown());
        assertEquals("怒气丹 restores 50 怒气", 50, hero.rage);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("万灵丹 is for battle", "[该道具无法使用]", shown());
        // Index 2 is 万灵丹 in the list above; its count stays 2 because the refused use takes
        // nothing.
        assertEquals(2, ((GoodsEntry) bag().potionEntries.elementAt(2)).count);
        Phone.press(Phone.FIRE);
        // Three RSKs climb back out to the map.
        Phone.press(Phone.RSK);
        Phone.press(Phone.RSK);
        Phone.press(Phone.RSK);
        assertEquals(1511, Phone.game().state);
    }

    public static void skills() {
        Phone.press(Phone.LSK);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        // currentItem is the entry under the cursor, and the page shows its description as a
        // single line.
        SkillInfo skill = (SkillInfo) Phone.get("currentItem");
        assertEquals("回春术", skill.name);
        assertEquals("[" + skill.description + "]", Phone.get("dialogLines").toString());
        Phone.press(Phone.RSK);
        Phone.press(Phone.RSK);
        assertEquals(1511, Phone.game().state);
    }

    public static void backToTitle() {
        Phone.press(Phone.LSK);
        // Four DOWNs reach the fifth entry, and its two FIREs bring up the 是否返回主界面? prompt.
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("[是否返回主界面?]", shown());
        Phone.press(Phone.LSK);
        assertEquals("the title menu", 101, Phone.game().state);
        // autoMode is expected to be still TRUE after stats' newGame(true) chose music.
        assertEquals("music still on", Boolean.TRUE, Phone.get("autoMode"));
    }
}
