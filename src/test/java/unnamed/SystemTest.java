package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import mee.GameMIDlet;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Pause, music, help, about, the last page and quitting. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemTest {
    /**
     * The a_ to e_ prefixes fix the order. Only a_ launches the game, and each later test starts
     * where the previous one left the title or the map.
     */
    @Test
    public void a_pauseAndResume() throws Throwable {
        Phone.run(SystemTest.class, "launch");
        // the phone pauses the MIDlet (as the emulator does when its window is minimized), then
        // starts it again
        MIDletAccess phone = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
        // Pausing from outside moves the game to state 48 and stops the music, which paused()
        // checks.
        phone.pauseApp();
        Phone.run(SystemTest.class, "paused");
        phone.startApp();
        Phone.run(SystemTest.class, "resume");
    }

    @Test
    public void b_music() throws Throwable {
        Phone.run(SystemTest.class, "music");
    }

    @Test
    public void c_help() throws Throwable {
        Phone.run(SystemTest.class, "help");
    }

    @Test
    public void d_about() throws Throwable {
        Phone.run(SystemTest.class, "about");
    }

    @Test
    public void e_lastPageAndQuit() throws Throwable {
        // the headless phone shows a platform request as a message, and opens nothing
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                System.setProperty("asked", text);
            }
        });
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        Phone.run(SystemTest.class, "quit");
        assertTrue("closed", Phone.closed(game));
        assertTrue(System.getProperty("asked"), System.getProperty("asked").endsWith("http://wap.game-portal.example"));
    }

    /** The current track plays; without a sound device the player still keeps its state. */
    static boolean playing() {
        Player p = (Player) Phone.get("musicPlayer");
        return p.getState() == Player.STARTED;
    }

    static int scroll() {
        return ((Integer) Phone.get("scrollOffset")).intValue();
    }

    /** Title menu: RIGHT to the entry at index, 5, then the state it opens. */
    static void title(int index, int state) {
        // Seven presses visit each title entry once, and the bound ends the loop if menuIndex
        // never reaches index.
        for (int i = 0; i < 7 && ((Integer) Phone.get("menuIndex")).intValue() != index; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitState(state, 2000));
    }

    public static void launch() {
        assertTrue(Phone.waitState(38, 5000));
        Phone.press(Phone.LSK);
        assertTrue(Phone.waitState(101, 20000));
        // The sleep gives the track time to start before its state is read.
        Phone.sleep(300);
        assertTrue(playing());
    }

    public static void paused() {
        assertEquals(48, Phone.game().state);
        assertFalse(playing());
    }

    public static void resume() {
        Phone.sleep(300);
        // startApp alone does not leave the pause; only RSK does.
        assertEquals("暂停中。。 until the right soft key", 48, Phone.game().state);
        Phone.press(Phone.RSK);
        assertEquals(101, Phone.game().state);
        assertTrue(playing());
        // another screen hides the canvas, here over the music screen
        title(3, 102);
        Display display = Display.getDisplay(GameMIDlet.instance);
        // Showing any other screen pauses the game the same way pauseApp does.
        display.setCurrent(new Form(""));
        Phone.sleep(300);
        assertEquals(48, Phone.game().state);
        assertFalse(playing());
        display.setCurrent(Phone.game());
        Phone.sleep(300);
        // RSK returns to the music screen, not the title, because the pause kept the screen it
        // interrupted.
        Phone.press(Phone.RSK);
        assertEquals(102, Phone.game().state);
        Phone.press(Phone.RSK);
        assertTrue(Phone.waitState(101, 2000));
    }

    public static void music() {
        // title -> 音乐 -> 关 holds for the map's track
        title(3, 102);
        // DOWN and FIRE pick 关 and leave the music screen.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(101, Phone.game().state);
        assertFalse(playing());
        // The setting chosen on the title still holds once a game starts.
        title(0, 2009);
        Phone.press(Phone.RSK);
        Phone.onMap();
        assertFalse(playing());
        // in game 系统 -> 音乐 -> 开
        Phone.press(Phone.LSK);
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        // UP and FIRE pick 开 again, so music is back on when the test ends.
        Phone.press(Phone.FIRE);
        assertTrue(playing());
    }

    public static void help() {
        // in game 系统 -> 帮助: the controls in a box that scrolls with DOWN/UP held only as far
        // as the text is longer than the box (here it fits); RSK leaves it
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(Boolean.TRUE, Phone.get("scrolling"));
        assertEquals("操作说明", ((java.util.Vector) Phone.get("lines")).elementAt(0));
        int top = scroll();
        Phone.hold(Phone.DOWN, 600);
        Phone.hold(Phone.UP, 600);
        assertEquals(top, scroll());
        Phone.press(Phone.RSK);
        assertEquals(Boolean.FALSE, Phone.get("scrolling"));
        // 主选单 back to the title, then 帮助 there: the controls page, RSK returns
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LSK);
        assertTrue(Phone.waitState(101, 3000));
        title(4, 106);
        assertEquals("操作说明", ((java.util.Vector) Phone.get("lines")).elementAt(0));
        Phone.press(Phone.RSK);
        assertTrue(Phone.waitState(101, 2000));
    }

    public static void about() {
        title(5, 107);
        assertEquals("关于产品", ((java.util.Vector) Phone.get("lines")).elementAt(0));
        Phone.press(Phone.RSK);
        assertTrue(Phone.waitState(101, 2000));
    }

    public static void quit() {
        // 壹贰叁肆 shows the last page; its RSK returns to the title
        title(2, 999);
        // On the last page reached this way, RSK goes back to the title instead of closing.
        Phone.press(Phone.RSK);
        assertTrue(Phone.waitState(101, 2000));
        // 退出游戏 -> 是否退出游戏? -> LSK -> the last page; its LSK asks for the portal and closes
        title(6, 101);
        Phone.press(Phone.LSK);
        assertTrue(Phone.waitState(999, 2000));
        // On the last page reached through 退出游戏, LSK both requests the portal and closes the game,
        // which e_ checks.
        Phone.press(Phone.LSK);
    }
}
