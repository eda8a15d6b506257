/*
 * Plays one new game through the field map, step by step: each JUnit method runs one static step
 * inside the game's class loader through Phone.run. The game starts once per JVM and is not reset
 * between methods, so each step begins where the one before stopped. The hero's position, the
 * opened chest and the accepted mission carry over, and the name-sorted method order fixes that
 * sequence. Steps drive the game with timed key presses and read its fields through reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new game and the field map, played in one game in this order: new game, walk
 * and portals, chest, task hint, talk, scripted events (ending in the scripted battle).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FieldTest {
    @Test
    public void a_newGame() throws Throwable {
        Phone.run(FieldTest.class, "newGame");
    }

    @Test
    public void b_walkWallsPortalsAndBack() throws Throwable {
        Phone.run(FieldTest.class, "explore");
    }

    @Test
    public void c_chest() throws Throwable {
        Phone.run(FieldTest.class, "chest");
    }

    @Test
    public void d_taskHint() throws Throwable {
        Phone.run(FieldTest.class, "taskHint");
    }

    @Test
    public void e_talk() throws Throwable {
        Phone.run(FieldTest.class, "talk");
    }

    @Test
    public void f_scriptedEvents() throws Throwable {
        Phone.run(FieldTest.class, "events");
    }

    static PlayerSprite hero() {
        return (PlayerSprite) Phone.get("player");
    }

    /** Holds a direction key until the hero's x (axis 0) or y passes the target, or 6 s pass. */
    static void walk(int key, int axis, int target) {
        Phone.game().keyPressed(key);
        long end = System.currentTimeMillis() + 6000;
        // UP and LEFT lower the coordinate, so sign flips the test: walking UP to 216 from y 240
        // gives -(240 - 216) = -24 < 0 and goes on, then stops once y reaches 216.
        int sign = key == Phone.UP || key == Phone.LEFT ? -1 : 1;
        // The loop also ends when state 1511 is left, as on a portal or a battle, or when a speech
        // opens, since either stops the hero; the key is released afterwards.
        while (System.currentTimeMillis() < end && Phone.game().state == 1511
                && Phone.get("speechOpen") != Boolean.TRUE && sign * ((axis == 0 ? hero().posX : hero().posY) - target) < 0) {
            Phone.sleep(20);
        }
        Phone.game().keyReleased(key);
        Phone.sleep(250);
    }

    static void closeDialogue() {
        // At most 10 presses, so a dialogue that does not close cannot hang the step.
        for (int i = 0; i < 10 && Phone.get("speechOpen") == Boolean.TRUE; i++) {
            Phone.press(Phone.FIRE);
        }
    }

    /**
     * Expected texts are written in this toString's bracketed, comma-separated form, such as "[a,
     * b]".
     */
    static String box() {
        return Phone.get("boxLines").toString();
    }

    public static void newGame() {
        // State 38 is the sound prompt, where RSK starts without music, as in
        // Phone.newGame(false).
        assertTrue(Phone.waitState(38, 5000));
        Phone.press(Phone.RSK);
        assertTrue(Phone.waitState(101, 20000));
        Phone.press(Phone.FIRE);
        assertTrue("the story", Phone.waitState(2009, 3000));
        Phone.press(Phone.RSK);
        assertTrue("loading", Phone.waitState(2, 2000));
        // dialogLines has to be filled while the loading state lasts, which is when the tip shows.
        assertFalse("a tip", ((Vector) Phone.get("dialogLines")).isEmpty());
        assertTrue("iris", Phone.waitState(222, 3000));
        assertTrue("map", Phone.waitState(1511, 3000));
        assertEquals("山顶", GameCanvas.tileMap.mapTitle);
        String[] names = {"炎影", "白狐", "青鸾"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], GameCanvas.characters[i].name);
            assertEquals(1, GameCanvas.characters[i].level);
            // At the start only the first hero is enabled in the party.
            assertEquals(i == 0 ? 1 : 0, GameCanvas.groupEnabled[i]);
        }
        assertEquals("5 + 5 + 2 items", 12, ((Inventory) Phone.get("inventory")).items.size());
        // The entry script's text needs a moment to appear before lines is read.
        Phone.sleep(500);
        assertEquals("the entry script speaks", "[山顶的风好大。, 村长好像在找我。]", Phone.get("lines").toString());
    }

    public static void explore() {
        // walk stops at once while a speech is open, so the entry script's text is closed first.
        closeDialogue();
        // Tiles are 16 px and targets aim at tile centres: 13 * 16 + 8 = 216.
        walk(Phone.UP, 1, 13 * 16 + 8);
        // Holding LEFT longer than the hero needs shows the wall stopping it at x 24.
        Phone.hold(Phone.LEFT, 2500);
        assertEquals("the left wall stops the hero", 24, hero().posX);
        walk(Phone.RIGHT, 0, 120);
        // This walk ends when the portal takes the game out of state 1511, before y gets to 400.
        walk(Phone.DOWN, 1, 400);
        assertTrue("the portal closes the iris", Phone.waitState(22, 1000));
        assertTrue(Phone.waitState(1511, 5000));
        assertEquals("山腰", GameCanvas.tileMap.mapTitle);
        // 7 * 16 + 8 = 120 and 3 * 16 + 8 = 56 are the centre of tile 7,3.
        assertEquals("the portal's target tile 7,3", 7 * 16 + 8, hero().posX);
        assertEquals(3 * 16 + 8, hero().posY);
        // Enemies on the new map are turned off, so no encounter ends a walk.
        for (int i = 0; i < GameCanvas.enemies.size(); i++) {
            ((Enemy) GameCanvas.enemies.elementAt(i)).active = false; // as after a fight: no encounter
        }
        Phone.sleep(500);
        closeDialogue();
        walk(Phone.DOWN, 1, 200);
        assertTrue("the view scrolls", GameCanvas.scrollY > 0);
        // With UP and target 0 the walk goes on while y > 0, so the hero walks until the top
        // portal changes the state.
        walk(Phone.UP, 1, 0);
        assertTrue(Phone.waitState(22, 1000));
        assertTrue(Phone.waitState(1511, 5000));
        assertEquals("山顶", GameCanvas.tileMap.mapTitle);
        // 15 * 16 + 8 = 248.
        assertEquals("back at the portal's target tile 7,15", 15 * 16 + 8, hero().posY);
        Phone.sleep(500);
    }

    public static void chest() {
        closeDialogue();
        Inventory inventory = (Inventory) Phone.get("inventory");
        // Counts are read before opening, so the check holds whatever the earlier steps left in
        // the bag.
        int items = inventory.items.size();
        int gold = Hero.gold;
        // These walks start from where explore left the hero; walk returns at once when the hero
        // is already at or past a target.
        walk(Phone.DOWN, 1, 212);
        walk(Phone.RIGHT, 0, 168);
        Phone.press(Phone.FIRE);
        assertEquals("[止血草 x 2, 布衣 x 1, 金钱：100]", box());
        assertEquals(items + 3, inventory.items.size());
        assertEquals(gold + 100, Hero.gold);
        Phone.press(Phone.FIRE);
        assertFalse(Phone.get("dialogOpen") == Boolean.TRUE);
        // The first FIRE closed the box; this one faces the same chest, which must neither open
        // again nor add items.
        Phone.press(Phone.FIRE);
        assertFalse("an opened chest stays open", Phone.get("dialogOpen") == Boolean.TRUE);
        assertEquals(items + 3, inventory.items.size());
    }

    public static void taskHint() {
        Phone.press(Phone.KEY7);
        assertEquals("[无任务]", box());
        Phone.press(Phone.KEY7);
        // showText is called directly, without a script; the box must then hold only 小心.
        Phone.game().showText("R小心D", 0, 0, 0, true); // a text that ends with a colour code
        assertEquals("[小心]", box());
        Phone.press(Phone.FIRE);
    }

    public static void talk() {
        // The walks start from the chest and lead to 村长.
        walk(Phone.LEFT, 0, 120);
        walk(Phone.UP, 1, 112);
        Phone.press(Phone.FIRE);
        assertEquals("村长 talks", "[山腰有蜂妖作乱，, 请你去把它除掉。]", Phone.get("lines").toString());
        // revealCount is at most 16 while the page is typing and above 16 once FIRE completes it.
        assertTrue("typing", ((Integer) Phone.get("revealCount")).intValue() <= 16);
        Phone.press(Phone.FIRE);
        assertTrue("5 completes the page", ((Integer) Phone.get("revealCount")).intValue() > 16);
        Phone.press(Phone.FIRE);
        assertEquals("5 turns the page", "[好，我这就去山腰。]", Phone.get("lines").toString());
        Phone.press(Phone.RSK);
        assertFalse("the right soft key closes", Phone.get("speechOpen") == Boolean.TRUE);
    }

    public static void events() {
        // The talk's script goes on after the speech closes, and the pause lets it show its box
        // and set the mission.
        Phone.sleep(300);
        assertEquals("the script accepts the mission", "[领取任务：除掉山腰的蜂王]", box());
        assertEquals(1, GameCanvas.missions[0].status);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.KEY7);
        assertEquals("[当前任务：, 除掉山腰的蜂王]", box());
        Phone.press(Phone.KEY7);
        // The same portal as in explore, now taken with the mission accepted.
        walk(Phone.DOWN, 1, 400);
        assertTrue(Phone.waitState(1511, 5000));
        Phone.sleep(500);
        assertEquals("the entry script of 山腰", "[山腰林深，, 要小心蜂妖。]", Phone.get("lines").toString());
        // The enemies of 山腰 are turned off again, as in explore.
        for (int i = 0; i < GameCanvas.enemies.size(); i++) {
            ((Enemy) GameCanvas.enemies.elementAt(i)).active = false;
        }
        closeDialogue();
        // x 144 and then the walk down lead the hero into the trigger area.
        walk(Phone.RIGHT, 0, 144);
        walk(Phone.DOWN, 1, 400);
        Phone.sleep(300);
        assertEquals("the trigger area's script", "[蜂王就在这里！]", Phone.get("lines").toString());
        closeDialogue();
        // State 50 follows once the trigger script's text is closed.
        assertTrue("its battle", Phone.waitState(50, 5000));
    }
}
