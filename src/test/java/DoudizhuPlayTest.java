import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Doudizhu, one game where the player bids 3分 and so is landlord: play, pass, settlement. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DoudizhuPlayTest {

    static int cursor() throws Exception {
        return ((Integer) DoudizhuTest.get("handCursor")).intValue();
    }

    static void cursorTo(int i) throws Exception {
        while (cursor() != i) {
            Phone.press(cursor() < i ? -4 : -3);
        }
    }

    /** Leaves the player one card and, as if both computer seats had passed, the lead; plays it. */
    static void goOut(DoudizhuGame g) throws Exception {
        Phone.waitFor("the player's turn", DoudizhuTest::playersTurn);
        g.hands[0] = Long.lowestOneBit(g.hands[0]);
        g.encodeHand();
        g.handSizes[0] = 1;
        g.played[1] = g.played[2] = 0;
        Phone.waitFor("the cursor on the card", () -> cursor() == 0);
        Phone.press(-1);
        Phone.press(-5);
        Phone.waitFor("the round's scores", () -> DoudizhuTest.scene() == 9);
    }

    @BeforeClass
    public static void start() throws Exception {
        DoudizhuTest.startGame();
        Phone.waitFor("the bidding", () -> DoudizhuTest.scene() == 13);
        Phone.press(-4);
        Phone.press(-4);
        Phone.press(-5);
        Phone.waitFor("the player's lead", DoudizhuTest::playersTurn);
    }

    @Test
    public void job3Play() throws Exception {
        DoudizhuGame g = DoudizhuTest.game();
        assertEquals(0, g.landlord);
        Phone.press(-5); // nothing selected: the landlord's first lead cannot pass
        DoudizhuTest.waitMessage("现在不能pass");
        int low = 19; // the hand is shown from the highest card down
        int other = low;
        while (g.cards[other] >> 3 == g.cards[low] >> 3) {
            other--;
        }
        cursorTo(low);
        Phone.press(-1);
        assertTrue(g.cards[low] < 0);
        Phone.press(-2);
        assertTrue(g.cards[low] > 0);
        Phone.press(-1);
        cursorTo(other);
        Phone.press(50);
        assertTrue(g.cards[other] < 0);
        Phone.press(-5); // two cards of two ranks
        DoudizhuTest.waitMessage("不能出此牌");
        assertEquals(20, DoudizhuTest.shown(g));
        Phone.press(56);
        assertTrue(g.cards[other] > 0);
        long hand = g.hands[0];
        Phone.press(-5); // the lowest card leads
        Phone.waitFor("the card played", () -> g.handSizes[0] == 19);
        assertEquals(1, Long.bitCount(g.played[0]));
        assertEquals(hand & ~g.played[0], g.hands[0]);
        assertEquals(19, DoudizhuTest.shown(g));
        Phone.waitFor("seat 1 to play", () -> DoudizhuTest.seatToPlay() == 1);
        Phone.waitFor("seat 2 to play", () -> DoudizhuTest.seatToPlay() == 2);
        Phone.waitFor("the player's turn", DoudizhuTest::playersTurn);
        assertTrue(g.handSizes[1] + g.handSizes[2] < 34);
    }

    @Test
    public void job4Pass() throws Exception {
        DoudizhuGame g = DoudizhuTest.game();
        Phone.waitFor("the player's turn", DoudizhuTest::playersTurn);
        assertFalse(g.isPassed());
        Phone.press(-5);
        Phone.waitFor("要过牌吗？", () -> DoudizhuTest.scene() == 21);
        Phone.press(-7); // cancel
        Phone.waitFor("the player's turn", DoudizhuTest::playersTurn);
        Phone.press(-5);
        Phone.waitFor("要过牌吗？", () -> DoudizhuTest.scene() == 21);
        Phone.press(-5);
        Phone.waitFor("seat 1 to play", () -> DoudizhuTest.seatToPlay() == 1);
        assertEquals(0, g.played[0]);
        assertEquals(19, g.handSizes[0]);
    }

    @Test
    public void job5Settlement() throws Exception {
        DoudizhuGame g = DoudizhuTest.game();
        goOut(g);
        assertArrayEquals(new int[] {6, -3, -3}, g.scoreDeltas); // the landlord went out on a bid of 3
        Phone.press(-5);
        assertTrue((Boolean) DoudizhuTest.get("showingResult")); // the picture
        Phone.press(-5);
        assertFalse((Boolean) DoudizhuTest.get("showingResult")); // the totals
        assertArrayEquals(new int[] {16, 7, 7}, DoudizhuGame.scores);
        Phone.press(-5);
        Phone.waitFor("the next deal", () -> DoudizhuTest.scene() == 12);
        assertEquals(17, Long.bitCount(g.hands[0]));
        assertEquals(3, Long.bitCount(g.remaining));
        Phone.waitFor("the player's turn", () -> {
            if (DoudizhuTest.scene() == 13) {
                Phone.press(-5);
            }
            return DoudizhuTest.playersTurn();
        });
        goOut(g);
        Phone.press(-5);
        Phone.press(-5);
        Phone.press(-7); // 返回主菜单 on the totals
        DoudizhuTest.waitForTheMenu();
    }
}
