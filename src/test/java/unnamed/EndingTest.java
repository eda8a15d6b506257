package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** The chief's last script tells the ending, then the title comes back with its music. */
public class EndingTest {
    @Test
    public void theEndingReturnsToTheTitle() throws Throwable {
        Phone.run(EndingTest.class, "ending");
    }

    public static void ending() {
        // Music on, so the title music can be checked after the ending.
        Phone.newGame(true);
        // Stand-in for the 蜂王 battle on 山腰, whose script (fengwang) marks mission 0 done.
        GameCanvas.missions[0].status = 2;
        Walker chief = GameCanvas.findUnit(14);
        Phone.walkTo(chief.getX(), chief.getY() + 12);
        // At most 12 presses; the loop ends once the talk leaves the map state.
        for (int i = 0; i < 12 && Phone.game().state == 1511; i++) {
            Phone.press(Phone.FIRE);
        }
        assertEquals("the narration (71/1)", 1510, Phone.game().state);
        assertNotNull("over its image", Phone.get("bgImage2"));
        assertTrue("command 54 returns to the title", Phone.waitState(101, 30000));
        // Gives the player time to start before its state is read.
        Phone.sleep(300);
        assertEquals(Player.STARTED, ((Player) Phone.get("musicPlayer")).getState());

        // a new game after the ending still leaves its first map through the portal
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitState(2009, 2000));
        Phone.press(Phone.RSK);
        Phone.onMap();
        Phone.walkTo(120, 400);
        // Either the iris state 22 is seen or the map state has already been left.
        assertTrue(Phone.waitState(22, 1000) || Phone.game().state != 1511);
    }
}
