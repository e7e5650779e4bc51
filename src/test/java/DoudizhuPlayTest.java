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
        return DoudizhuTest.num("handCursor");
    }

    /**
     * Presses -4 while the cursor is below the target and -3 while it is above, waiting for each
     * move before the next press.
     */
    static void cursorTo(int i) throws Exception {
        while (cursor() != i) {
            int from = cursor();
            DoudizhuTest.press(from < i ? -4 : -3, "the cursor moved", () -> cursor() != from);
        }
    }

    static boolean showingResult() throws Exception {
        return ((Boolean) DoudizhuTest.get("showingResult")).booleanValue();
    }

    /** A refused play or pass: its flag, which the table sets at the key, or the message it turns into a frame later. */
    static boolean refused(String flag, String message) throws Exception {
        return ((Boolean) DoudizhuTest.get(flag)).booleanValue() || message.equals(DoudizhuTest.get("message"));
    }

    /** Leaves the player one card and, as if both computer seats had passed, the lead; plays it. */
    static void goOut(DoudizhuGame g) throws Exception {
        Phone.waitFor("the player's turn", DoudizhuTest::playersTurn);
        // Keeps only the lowest card. encodeHand rebuilds the shown cards, and clearing both
        // computer plays makes the next play a lead.
        g.hands[0] = Long.lowestOneBit(g.hands[0]);
        g.encodeHand();
        g.handSizes[0] = 1;
        g.played[1] = g.played[2] = 0;
        Phone.waitFor("the cursor on the card", () -> cursor() == 0);
        // A chosen card is marked by a negative entry in g.cards.
        DoudizhuTest.press(-1, "the card chosen", () -> g.cards[0] < 0);
        DoudizhuTest.press(-5, "the card played", () -> g.handSizes[0] == 0);
        Phone.waitFor("the round's scores", () -> DoudizhuTest.scene() == 9);
    }

    @BeforeClass
    public static void start() throws Exception {
        DoudizhuTest.startGame();
        Phone.waitFor("the bidding", () -> DoudizhuTest.scene() == 13);
        // selectedIndex runs 0, 1, 2 for 1分, 2分, 3分, and -5 confirms the bid of 3.
        DoudizhuTest.press(-4, "2分", () -> DoudizhuTest.num("selectedIndex") == 1);
        DoudizhuTest.press(-4, "3分", () -> DoudizhuTest.num("selectedIndex") == 2);
        DoudizhuTest.press(-5, "the player's bid", () -> DoudizhuTest.game().bids[0] == 3);
        Phone.waitFor("the player's lead", DoudizhuTest::playersTurn);
    }

    @Test
    public void job3Play() throws Exception {
        DoudizhuGame g = DoudizhuTest.game();
        assertEquals(0, g.landlord);
        DoudizhuTest.press(-5, "the pass refused", () -> refused("cantPass", "现在不能pass")); // nothing selected: the landlord's first lead cannot pass
        DoudizhuTest.waitMessage("现在不能pass");
        int low = 19; // the hand is shown from the highest card down
        int next = low;
        // Cards that share a value after >> 3 count as one rank, so the walk goes up from the
        // lowest card until that value changes.
        while (g.cards[next] >> 3 == g.cards[low] >> 3) {
            next--;
        }
        int other = next; // a card of the next rank up
        cursorTo(low);
        DoudizhuTest.press(-1, "the low card chosen", () -> g.cards[low] < 0);
        DoudizhuTest.press(-2, "the low card put back", () -> g.cards[low] > 0);
        DoudizhuTest.press(-1, "the low card chosen again", () -> g.cards[low] < 0);
        cursorTo(other);
        // Key 50 chooses a card like -1 does, and key 56 below puts it back like -2.
        DoudizhuTest.press(50, "the other card chosen", () -> g.cards[other] < 0);
        DoudizhuTest.press(-5, "the play refused", () -> refused("cantPlay", "不能出此牌")); // two cards of two ranks
        DoudizhuTest.waitMessage("不能出此牌");
        // A refused play leaves all 20 cards shown.
        assertEquals(20, DoudizhuTest.shown(g));
        DoudizhuTest.press(56, "the other card put back", () -> g.cards[other] > 0);
        long hand = g.hands[0];
        DoudizhuTest.press(-5, "the card played", () -> g.handSizes[0] == 19); // the lowest card leads
        assertEquals(1, Long.bitCount(g.played[0]));
        assertEquals(hand & ~g.played[0], g.hands[0]);
        assertEquals(19, DoudizhuTest.shown(g));
        Phone.waitFor("seat 1 to play", () -> DoudizhuTest.seatToPlay() == 1);
        Phone.waitFor("seat 2 to play", () -> DoudizhuTest.seatToPlay() == 2);
        Phone.waitFor("the player's turn", DoudizhuTest::playersTurn);
        // Both computer seats started with 17, so a sum below 34 means at least one of them played
        // cards.
        assertTrue(g.handSizes[1] + g.handSizes[2] < 34);
    }

    @Test
    public void job4Pass() throws Exception {
        DoudizhuGame g = DoudizhuTest.game();
        Phone.waitFor("the player's turn", DoudizhuTest::playersTurn);
        assertFalse(g.isPassed());
        // With nothing chosen, -5 asks about passing (scene 21), -7 cancels back to scene 14, and
        // a second -5 confirms the pass.
        DoudizhuTest.press(-5, "要过牌吗？", () -> DoudizhuTest.goingTo(21));
        DoudizhuTest.press(-7, "the player's turn again", () -> DoudizhuTest.goingTo(14)); // cancel
        Phone.waitFor("the player's turn", DoudizhuTest::playersTurn);
        DoudizhuTest.press(-5, "要过牌吗？", () -> DoudizhuTest.goingTo(21));
        DoudizhuTest.press(-5, "the pass", () -> DoudizhuTest.goingTo(14));
        Phone.waitFor("seat 1 to play", () -> DoudizhuTest.seatToPlay() == 1);
        assertEquals(0, g.played[0]);
        assertEquals(19, g.handSizes[0]);
    }

    @Test
    public void job5Settlement() throws Exception {
        DoudizhuGame g = DoudizhuTest.game();
        goOut(g);
        // On a bid of 3, the landlord going out gains 6 and each other seat loses 3.
        assertArrayEquals(new int[] {6, -3, -3}, g.scoreDeltas); // the landlord went out on a bid of 3
        DoudizhuTest.press(-5, "the picture", () -> showingResult());
        DoudizhuTest.press(-5, "the totals", () -> !showingResult());
        // The totals started at 10 each, so the settlement makes them 16, 7 and 7.
        assertArrayEquals(new int[] {16, 7, 7}, DoudizhuGame.scores);
        DoudizhuTest.press(-5, "the next deal dealt", () -> DoudizhuTest.goingTo(12));
        Phone.waitFor("the next deal", () -> DoudizhuTest.scene() == 12);
        assertEquals(17, Long.bitCount(g.hands[0]));
        assertEquals(3, Long.bitCount(g.remaining));
        // The second deal may stop at the bidding (scene 13); pressing -5 there accepts whichever
        // bid is selected, until the player's turn comes.
        Phone.waitFor("the player's turn", () -> {
            if (DoudizhuTest.scene() == 13) {
                Phone.press(-5);
            }
            return DoudizhuTest.playersTurn();
        });
        goOut(g);
        DoudizhuTest.press(-5, "the picture", () -> showingResult());
        DoudizhuTest.press(-5, "the totals", () -> !showingResult());
        // On the totals, -7 leaves for the main menu instead of dealing again.
        DoudizhuTest.press(-7, "the main menu", () -> Phone.state() == 2); // 返回主菜单 on the totals
        DoudizhuTest.waitForTheMenu();
    }
}
