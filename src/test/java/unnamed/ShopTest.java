/*
 * Drives a new game through buying and selling at two shops by simulated key presses, checking
 * gold and bag contents after each step. The JUnit test hands the static scenario to Phone.run,
 * talk opens a shop and waits for state 49, and confirm checks each prompt before accepting it.
 * Gold and bag counts carry from step to step, so the steps depend on their order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The shops (state 49) the 铁匠 and the 药师 on 山顶 open when talked to. */
public class ShopTest {
    @Test
    public void buyAndSellAtBothShops() throws Throwable {
        Phone.run(ShopTest.class, "shops");
    }

    /** Talks to the unit in front, pages through its line and waits for the shop. */
    static void talk() {
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        // The shop must open within 2000 ms of the third FIRE, or the test fails.
        assertTrue("the shop", Phone.waitState(49, 2000));
    }

    static void confirm(String question) {
        Phone.press(Phone.FIRE);
        // FIRE on a menu entry shows the question, and LSK accepts it.
        assertEquals(question, Phone.get("boxLines").toString());
        Phone.press(Phone.LSK);
    }

    public static void shops() {
        Phone.newGame(true);
        MenuTest.openChest();
        Inventory bag = MenuTest.bag();
        // The 铁匠 stands at 11,8.
        FieldTest.walk(Phone.UP, 1, 9 * 16 + 8);
        FieldTest.walk(Phone.RIGHT, 0, 11 * 16 + 8);
        talk();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        confirm("[是否购买草鞋?, 需要花费金钱50个]");
        // Paying 50 for 草鞋 leaves 50, so the gold was 100 before.
        assertEquals(50, Hero.gold);
        assertEquals("布衣, 草鞋", 2, bag.equipmentEntries.size());
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        confirm("[是否购买青钢剑?, 需要花费金钱120个]");
        // 青钢剑 costs 120 against the 50 in hand, so it is refused and gold is unchanged.
        assertEquals("[钱不够]", Phone.get("boxLines").toString());
        assertEquals(50, Hero.gold);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RSK);
        assertEquals("the right soft key leaves", 1511, Phone.game().state);
        talk();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        confirm("[是否出售布衣?, 获得金钱20个]");
        // Selling 布衣 adds 20 (50 + 20 = 70).
        assertEquals(70, Hero.gold);
        assertEquals(1, bag.equipmentEntries.size());
        Phone.press(Phone.RSK);

        // The 药师 stands at 3,8.
        FieldTest.walk(Phone.LEFT, 0, 4 * 16 + 8);
        talk();
        Phone.press(Phone.FIRE);
        confirm("[是否购买止血草?, 需要花费金钱20个]");
        // Buying 止血草 costs 20 (70 − 20 = 50).
        assertEquals(50, Hero.gold);
        assertEquals("止血草 x 8", 8, ((GoodsEntry) bag.potionEntries.elementAt(0)).count);
        Phone.press(Phone.RSK);
        talk();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        confirm("[是否出售止血草?, 获得金钱5个]");
        // Selling one 止血草 adds 5 (50 + 5 = 55) and drops its count from 8 to 7.
        assertEquals(55, Hero.gold);
        assertEquals(7, ((GoodsEntry) bag.potionEntries.elementAt(0)).count);
    }
}
