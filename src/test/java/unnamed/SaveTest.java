/*
 * Writes game saves to slots in the phone's record stores, loads one back in game, and continues
 * from the title after the program has closed and the phone has restarted it. The three tests
 * share one game in name order. save ends by turning the running game into a snapshot string and
 * keeping it in a system property, which outlives the class loader. load and continueGame change
 * or reload the game and compare a fresh snapshot with that one. The restart gives the game new
 * statics, so only the record stores carry the saves across it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

/** Save, load in game, and continue from the title after the program was closed. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    @Test
    public void a_saveAtTheFoxAndFromTheMenu() throws Throwable {
        Phone.run(SaveTest.class, "save");
    }

    @Test
    public void b_loadInGame() throws Throwable {
        Phone.run(SaveTest.class, "load");
    }

    @Test
    public void c_continueAfterARestart() throws Throwable {
        // The instance is taken before quitting, so closed() can tell when the phone has dropped
        // it; restart then brings up a new one, and run executes continueGame in its class loader.
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        Phone.run(SaveTest.class, "quit");
        assertTrue("closed", Phone.closed(game));
        Phone.restart();
        Phone.run(SaveTest.class, "continueGame");
    }

    /** Everything a save record holds, as the running game has it. */
    static String snapshot() {
        // Positions are divided by 16 into tile numbers, so a hero at x 120 counts as column 7,
        // and moves within one tile leave the string unchanged.
        PlayerSprite p = GameCanvas.player;
        StringBuffer s = new StringBuffer().append(GameCanvas.tileMap.mapIndex).append(" at ").append(p.getX() / 16)
                .append(',').append(p.getY() / 16).append(" facing ").append(p.direction).append(" party");
        for (int i = 0; i < 3; i++) {
            s.append(' ').append(GameCanvas.groupEnabled[i]);
        }
        Vector items = Phone.game().inventory.items;
        s.append(" items");
        for (int i = 0; i < items.size(); i++) {
            // Items are listed as kind:id pairs in list order, so the same goods in another order
            // give a different string.
            s.append(' ').append(((Goods) items.elementAt(i)).kind).append(':').append(((Goods) items.elementAt(i)).id);
        }
        s.append(" heroes");
        for (int i = 0; i < 3; i++) {
            Hero h = GameCanvas.characters[i];
            s.append(" L").append(h.level).append(' ').append(h.hp).append('/').append(h.mp).append('/')
                    .append(h.rage).append('/').append(h.exp);
            for (int j = 0; j < 5; j++) {
                // Each of a hero's five equipment slots shows as - when empty, or as e followed by
                // the gear's id.
                s.append(GameCanvas.equipment[i][j] == null ? " -" : " e" + GameCanvas.equipment[i][j].id);
            }
        }
        s.append(" gold ").append(Hero.gold).append(" missions");
        for (int i = 0; i < GameCanvas.missions.length; i++) {
            s.append(' ').append(GameCanvas.missions[i].status);
        }
        s.append(" chests");
        for (int i = 0; i < GameCanvas.chests.length; i++) {
            s.append(GameCanvas.chests[i].opened ? " 1" : " 0");
        }
        return s.toString();
    }

    /** The text of the open message or yes/no box. */
    static String box() {
        // Lines are joined without brackets or separators, so a one-line box compares as its plain
        // text.
        Vector lines = (Vector) Phone.get("boxLines");
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            s.append(lines.elementAt(i));
        }
        return s.toString();
    }

    static boolean[] used() {
        // slotUsed and slotNames count from 0, so index 2 is slot 3.
        return (boolean[]) Phone.get("slotUsed");
    }

    static String label(int slot) {
        return ((String[]) Phone.get("slotNames"))[slot];
    }

    public static void save() {
        // false answers the sound prompt without music.
        Phone.newGame(false);
        // (a) the fox on the first map always writes slot 3
        Walker fox = GameCanvas.findUnit(17);
        // walkTo aims at the fox's own position and stops within 8 px of it; FIRE then speaks to
        // it.
        Phone.walkTo(fox.getX(), fox.getY());
        Phone.press(Phone.FIRE);
        assertEquals("是否存档", box());
        Phone.press(Phone.LSK);
        assertEquals("存档成功", box());
        assertTrue(used()[2]);
        // A label is the map title followed by two numbers around a colon, with one or two digits
        // each.
        assertTrue(label(2), label(2).matches("山顶\\d{1,2}:\\d{1,2}"));
        assertFalse(used()[0] || used()[1]);
        Phone.press(Phone.FIRE);

        // (b) the menu on the next map: 存档 -> 存储 -> slot 1, then again over the used slot
        Phone.walkTo(120, 400);
        Phone.onMap();
        Phone.press(Phone.LSK);
        assertTrue(Phone.waitState(104, 2000));
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("存档成功", box());
        assertTrue(label(0), used()[0] && label(0).matches("山腰\\d{1,2}:\\d{1,2}"));
        // The first FIRE closes the success box; the second chooses slot 1 again, which now asks
        // before overwriting.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("是否覆盖存档？", box());
        Phone.press(Phone.LSK);
        assertEquals("存档成功", box());
        // System properties belong to the JVM, not to the game's class loader, so load and
        // continueGame can read this snapshot, even after the restart.
        System.setProperty("saved", snapshot());
    }

    public static void load() {
        // play on a little: walk, and change what else a save holds
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RSK);
        Phone.press(Phone.RSK);
        assertTrue(Phone.waitState(1511, 2000));
        Phone.walkTo(GameCanvas.player.getX() + 40, GameCanvas.player.getY());
        // Each change below touches a different part of the snapshot, so the final equality shows
        // that the load restores each of them.
        Hero.gold += 50;
        Phone.game().inventory.add(GameCanvas.potions[1]);
        GameCanvas.equipment[0][0] = GameCanvas.equipmentGoods[0];
        GameCanvas.groupEnabled[1] = 1;
        GameCanvas.characters[0].exp += 5;
        GameCanvas.characters[0].hp -= 1;
        GameCanvas.missions[0].status = 1;
        GameCanvas.chests[0].opened = !GameCanvas.chests[0].opened;
        String saved = System.getProperty("saved");
        // This makes sure the changes did alter the snapshot; without it the final equality would
        // prove nothing.
        assertFalse(saved.equals(snapshot()));

        // 存档 -> 读取: the empty slot 2, then slot 1
        Phone.press(Phone.LSK);
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // An empty slot shows only 无存档 and loads nothing.
        assertEquals("无存档", box());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals("是否读取存档？", box());
        Phone.press(Phone.LSK);
        assertTrue("a loading tip", Phone.waitState(2, 2000));
        Phone.onMap();
        // The snapshot must match the one taken after the second save to slot 1: map, position,
        // party, items, heroes, gold, missions and chests.
        assertEquals(saved, snapshot());
    }

    /** Back to the title through 系统 -> 主选单, then 退出游戏: the game closes. */
    public static void quit() {
        Phone.press(Phone.LSK);
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        // LSK confirms the return to the title, where LEFT, FIRE and LSK choose and confirm 退出游戏.
        Phone.press(Phone.LSK);
        assertTrue(Phone.waitState(101, 3000));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LSK);
        // After state 999, RSK closes the game, and c_continueAfterARestart then waits on the
        // test's side until the phone has dropped it.
        assertTrue(Phone.waitState(999, 2000));
        Phone.press(Phone.RSK);
    }

    public static void continueGame() {
        // This runs in the restarted MIDlet's class loader, so the statics start fresh and only
        // the record stores still hold the saves.
        assertTrue(Phone.waitState(38, 5000));
        Phone.press(Phone.RSK);
        assertTrue(Phone.waitState(101, 20000));
        // RIGHT and FIRE on the title open the load page, state 45.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitState(45, 2000));
        // save wrote slots 1 and 3 and left slot 2 empty.
        assertTrue(used()[0] && !used()[1] && used()[2]);
        assertTrue(label(0).startsWith("山腰") && label(2).startsWith("山顶"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("无存档", box());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertTrue("a loading tip", Phone.waitState(2, 2000));
        Phone.onMap();
        // The property set by save lives in the JVM, so it survived the restart and can be
        // compared with the continued game.
        assertEquals(System.getProperty("saved"), snapshot());
    }
}
