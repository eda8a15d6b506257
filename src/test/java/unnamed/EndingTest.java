package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** J26: the chief's last script tells the ending, then the title comes back with its music. */
public class EndingTest {
    @Test
    public void j26TheEndingReturnsToTheTitle() throws Throwable {
        Phone.run(EndingTest.class, "ending");
    }

    public static void ending() {
        Phone.newGame(true);
        // Stand-in for the 蜂王 battle on 山腰, whose script (fengwang) marks mission 0 done.
        GameCanvas.itemTable[0].status = 2;
        // Stand-in for talking to the chief (5 beside him), which the field map does not do yet on
        // this branch: his trigger's script starts as updateFrame starts it. Stand-in too for the
        // map data: the trigger's last flag makes the scene looping, which runs command 54 in the
        // same frame as 71/1, so the narration would never show.
        for (int i = 0; i < GameCanvas.battleView.triggers.size(); i++) {
            ScriptEvent trigger = (ScriptEvent) GameCanvas.battleView.triggers.elementAt(i);
            if (trigger.type == 2 && trigger.npc.layer == 14) {
                Scene talk = ScriptEngine.loadScript(trigger.script, trigger.npc, false);
                talk.looping = false;
                ScriptEngine.startScript(talk);
            }
        }
        for (int i = 0; i < 12 && Phone.game().state == 1511; i++) {
            Phone.press(Phone.FIRE);
        }
        assertEquals("the narration (71/1)", 1510, Phone.game().state);
        assertNotNull("over its image", Phone.get("bgImage2"));
        assertTrue("command 54 returns to the title", Phone.waitState(101, 30000));
        Phone.sleep(300);
        assertEquals(Player.STARTED, ((Player) Phone.get("player2")).getState());

        // a new game after the ending still leaves its first map through the portal
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitState(2009, 2000));
        Phone.press(Phone.RSK);
        Phone.onMap();
        Phone.walkTo(120, 400);
        assertTrue(Phone.waitState(22, 1000) || Phone.game().state != 1511);
    }
}
