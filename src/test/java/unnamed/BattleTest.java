package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Fight, win and lose. One game runs through the three in name order: the fight starts a new
 * game from the title menu, the win and the loss go on from the map the fight returns to.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
    /**
     * The three steps share one running game, so the name prefixes fix their order; win and lose
     * expect the map that fight leaves.
     */
    @Test
    public void a_fightWithTheCommandWheel() throws Throwable {
        Phone.run(BattleTest.class, "fight");
    }

    @Test
    public void b_winGivesExperienceLevelDropsAndGold() throws Throwable {
        Phone.run(BattleTest.class, "win");
    }

    @Test
    public void c_loseEndsTheGameUnlessTheBattleIsMarkedT() throws Throwable {
        Phone.run(BattleTest.class, "lose");
    }

    public static void fight() throws Exception {
        Phone.newGame(false);
        // What GameCanvas.updateEnemies does when the player touches a wandering enemy.
        Method encounter = GameCanvas.class.getDeclaredMethod("changeState", new Class[] {int.class, int.class, int.class});
        encounter.setAccessible(true);
        encounter.invoke(Phone.game(), new Object[] {new Integer(3), new Integer(2), new Integer(50)});
        assertTrue("loading, then the battle", Phone.waitState(50, 5000));
        BattleUnit hero = unit(0);
        BattleUnit enemy = unit(1);
        assertEquals("炎影", hero.displayName);
        Vector units = (Vector) field(battle(), "units");
        for (int i = 1; i < units.size(); i++) {
            // unitId 0 is the hero, so the check starts at index 1.
            assertTrue("mission level 0 keeps to Enemy.bin types 0-3", ((BattleUnit) units.elementAt(i)).unitId <= 3);
        }

        int hp = enemy.hero.hp;
        command(0); // 攻击, and the right soft key backs out of the target choice
        // The first right soft key leaves the target choice, the second the wheel, back to mode 0.
        Phone.press(Phone.RSK);
        assertNull(field(battle(), "targetUnit"));
        Phone.press(Phone.RSK);
        assertEquals(new Integer(0), field(battle(), "mode"));
        command(0); // 攻击 the first enemy
        Phone.press(Phone.FIRE);
        waitMode(0);
        // Either outcome passes, since an attack can be dodged.
        assertTrue("hit or dodged", enemy.hero.hp < hp || enemy.dodged);

        command(4); // 怒灭
        Phone.press(Phone.FIRE);
        assertMessage("怒气不足");
        backOut();
        command(3); // 商, no gold yet
        Phone.press(Phone.FIRE);
        assertMessage("钱不够");
        backOut();

        command(2); // 道具: 止血草 on the hero
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        waitMode(0);
        // The new game starts with 5 止血草; one used leaves 4.
        assertEquals(4, owned(0));

        command(5); // 斩杀: 万灵丹 hits every enemy
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        waitMode(10);
        for (int i = 1; i < units.size(); i++) {
            assertTrue(((BattleUnit) units.elementAt(i)).dead);
        }
        // 2 万灵丹 at the start, one used leaves 1.
        assertEquals(1, owned(7));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertTrue("back on the map", Phone.waitState(1511, 3000));
    }

    public static void win() throws Exception {
        Hero hero = GameCanvas.characters[0];
        int level = hero.level;
        int gold = Hero.gold;
        Phone.game().startBattle("1,0,1,4", ""); // the 蜂王 battle of the script fengwang
        assertTrue(Phone.waitState(50, 5000));
        BattleUnit boss = unit(1);
        command(1); // 技能: 烈焰斩 costs 8 妖力
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        waitMode(0);
        // Starts from full 妖力: one 烈焰斩 leaves baseMaxMp - 8.
        assertEquals(hero.baseMaxMp - 8, hero.mp);
        assertTrue(boss.hero.hp < boss.hero.baseMaxHp);

        command(5);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        waitMode(10);
        assertTrue(hero.level > level);
        assertEquals("[炎影得到100经验, (升到" + hero.level + "级)]", field(battle(), "messageLines").toString());
        // The level-up restores full HP.
        assertEquals("reloaded from player0.bin", hero.baseMaxHp, hero.hp);
        Phone.press(Phone.FIRE);
        assertEquals("[九转丹 X 1, 金钱：200]", field(battle(), "messageLines").toString());
        // The 200 gold of the drop is added to Hero.gold.
        assertEquals(gold + 200, Hero.gold);
        Phone.press(Phone.FIRE);
        assertTrue("back on the map", Phone.waitState(1511, 3000));
    }

    public static void lose() throws Exception {
        Hero hero = GameCanvas.characters[0];
        Phone.game().startBattle("1,0,1,4", "T");
        fallToTheBoss();
        // After a loss in a battle marked T, the game returns to the map (1511) with HP restored.
        assertTrue("a battle marked T cannot be lost", Phone.waitState(1511, 5000));
        assertEquals(hero.baseMaxHp, hero.hp);

        Phone.game().startBattle("1,0,1,4", "");
        fallToTheBoss();
        // An unmarked loss goes to state 2000; FIRE then leads to the title menu (101).
        assertTrue("主角挂了 / 游戏结束", Phone.waitState(2000, 5000));
        Phone.press(Phone.FIRE);
        assertTrue("title menu", Phone.waitState(101, 3000));
    }

    /** The hero, at 1 HP, tries to flee, which always fails against a boss, until it falls. */
    private static void fallToTheBoss() throws Exception {
        assertTrue(Phone.waitState(50, 5000));
        GameCanvas.characters[0].hp = 1;
        // At most 5 tries; the loop ends as soon as the battle state 50 is left.
        for (int i = 0; i < 5 && Phone.game().state == 50; i++) {
            command(6);
            assertMessage("逃跑失败");
            Phone.press(Phone.FIRE);
            waitMode(0);
        }
    }

    private static BattleScreen battle() {
        return (BattleScreen) Phone.get("battle");
    }

    private static BattleUnit unit(int i) throws Exception {
        return (BattleUnit) ((Vector) field(battle(), "units")).elementAt(i);
    }

    /** Opens the command wheel and picks command n (0 攻击 … 6 逃跑). */
    private static void command(int n) throws Exception {
        Phone.press(Phone.FIRE);
        // Bounded by the 7 commands so an unreachable n cannot hang the test.
        for (int i = 0; i < 7 && ((Integer) field(battle(), "menuCursor")).intValue() != n; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    /** Closes the message, then the right soft key backs out of the list and the wheel. */
    private static void backOut() throws Exception {
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RSK);
        Phone.press(Phone.RSK);
        assertEquals(new Integer(0), field(battle(), "mode"));
    }

    private static void assertMessage(String text) throws Exception {
        assertEquals(Boolean.TRUE, field(battle(), "showingMessage"));
        assertEquals("[" + text + "]", field(battle(), "messageLines").toString());
    }

    private static void waitMode(int mode) throws Exception {
        // Up to 10 s; it also stops when the battle ends and never fails by itself, so callers
        // assert afterwards.
        for (int i = 0; i < 100 && Phone.game().state == 50 && ((Integer) field(battle(), "mode")).intValue() != mode; i++) {
            Phone.sleep(100);
        }
    }

    /** How many of potion id the party owns. */
    private static int owned(int id) {
        Vector entries = Phone.game().inventory.potionEntries;
        for (int i = 0; i < entries.size(); i++) {
            GoodsEntry entry = (GoodsEntry) entries.elementAt(i);
            // Matched by identity with the entry in GameCanvas.potions.
            if (entry.item == GameCanvas.potions[id]) {
                return entry.count;
            }
        }
        return 0;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on the runtime class itself, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
