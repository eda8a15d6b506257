package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Launch, sound prompt and intro, then the title menu. */
public class StartTest {
    @Test
    public void soundPromptThenIntroThenTitleMenu() throws Throwable {
        Phone.run(StartTest.class, "launch");
    }

    public static void launch() {
        assertTrue("sound prompt", Phone.waitState(38, 5000));
        Phone.press(Phone.LSK);
        // LSK at the sound prompt turns music on.
        assertEquals("music on", Boolean.TRUE, Phone.get("autoMode"));
        assertTrue("title menu after the intro", Phone.waitState(101, 20000));

        // The title menu: RIGHT moves through the labels, LEFT wraps from the first to the last; 5 selects.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertTrue("音乐 opens the music screen", Phone.waitState(102, 3000));
        Phone.press(Phone.RSK);
        assertTrue(Phone.waitState(101, 3000));
        // From 音乐, three LEFT presses reach the first entry, and the fourth wraps to 退出游戏.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals("退出游戏 asks before quitting", Boolean.TRUE, Phone.get("dialogOpen"));
        assertEquals(new Integer(12345), Phone.get("dialogResult"));
    }
}
