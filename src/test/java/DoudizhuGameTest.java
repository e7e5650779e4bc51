/*
 * Tests DoudizhuGame's rules directly, without the screen. Hands are built as 54-bit masks from
 * rank strings with cards(). The checks cover which combinations canBeat accepts, that the deal
 * splits all 54 cards into three hands of 17 plus 3, how bids decide the landlord and the bottom
 * cards, how a computer seat answers a play, and how updateScores moves the totals.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The Doudizhu rules the jobs rest on: combinations, the deal, bids and landlord, scores. */
public class DoudizhuGameTest {

    /** Cards by rank, 3456789TJQKA2, x the small and X the big joker; a repeated rank takes the next suit. */
    static long cards(String s) {
        long h = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Rank index times 4 gives the first of four suit bits, and the jokers take bits 52
            // and 53. '5' has index 2, so "55" sets bits 8 and 9.
            int slot = c == 'x' ? 52 : c == 'X' ? 53 : "3456789TJQKA2".indexOf(c) * 4;
            // Skips suit bits already set, so each repeat of a rank takes the next free suit.
            while ((h >> slot & 1) != 0) {
                slot++;
            }
            h |= 1L << slot;
        }
        return h;
    }

    /** Whether seat 0 may play mine after the upper seat played last ("" = both others passed: a lead). */
    static boolean beats(String mine, String last) {
        DoudizhuGame g = new DoudizhuGame();
        // Seat 2 is the upper seat whose play must be beaten; played[1] stays 0, as if seat 1 had
        // passed.
        g.played[0] = cards(mine);
        g.played[2] = cards(last);
        return g.canBeat();
    }

    @Test
    public void combinationsBeatTheSameKindHigherAndOfTheSameLength() {
        String[] combinations = {"5", "55", "555", "5556", "55566", "34567", "334455", "555666", "5555", "xX"};
        for (int i = 0; i < combinations.length; i++) {
            assertTrue(combinations[i], beats(combinations[i], ""));
        }
        // Each of these is no valid combination on a lead, for example "5567" or a rocket with an
        // extra card.
        String[] none = {"56", "5567", "3456", "55667", "xX5"};
        for (int i = 0; i < none.length; i++) {
            assertFalse(none[i], beats(none[i], ""));
        }
        assertTrue(beats("6", "5"));
        assertFalse(beats("5", "6"));
        assertFalse(beats("5", "5"));
        assertTrue(beats("2", "A"));
        assertTrue(beats("66", "55"));
        assertFalse(beats("66", "5"));
        // Triple-with-one plays compare the triples: 666 beats 555 even though the A is above the
        // 7.
        assertTrue(beats("6667", "555A"));
        assertTrue(beats("45678", "34567"));
        // Straights must match in length as well as rank: a six-card straight does not beat a
        // five-card one.
        assertFalse(beats("456789", "34567"));
        assertFalse(beats("45678", "345678"));
        assertTrue(beats("445566", "334455"));
    }

    @Test
    public void aBombLosesOnlyToAHigherBombOrTheRocket() {
        assertTrue(beats("3333", "22"));
        assertTrue(beats("3333", "34567"));
        assertTrue(beats("3333", "555566"));
        assertTrue(beats("6666", "5555"));
        assertFalse(beats("5555", "6666"));
        assertTrue(beats("xX", "2222"));
        assertFalse(beats("2222", "xX"));
        // four with a pair is no bomb, but still beats a lower four with a pair
        assertFalse(beats("666688", "5555"));
        assertTrue(beats("666688", "555599"));
        assertFalse(beats("66667", "5555"));
    }

    @Test
    public void theDealGivesEveryCardOnce() {
        for (int n = 0; n < 300; n++) {
            DoudizhuGame g = new DoudizhuGame();
            DoudizhuGame.bombCount = n % 2 == 0 ? 7 : 0; // 7: the lucky deal that swaps cards into seat 0
            g.dealCards();
            // All 54 low bits are set, so together the hands and the bottom hold every card
            // exactly once.
            assertEquals((1L << 54) - 1, g.hands[0] | g.hands[1] | g.hands[2] | g.remaining);
            assertEquals(17, Long.bitCount(g.hands[0]));
            assertEquals(17, Long.bitCount(g.hands[1]));
            assertEquals(17, Long.bitCount(g.hands[2]));
            assertEquals(3, Long.bitCount(g.remaining));
        }
    }

    @Test
    public void theHighestFirstBidFromTheOpeningSeatIsLandlordAndTakesTheBottom() {
        DoudizhuGame g = new DoudizhuGame();
        g.dealCards();
        for (int n = 0; n < 100; n++) {
            // Over 100 rolls, the computer seats' bids always stay between 1 and 3.
            g.rollBids();
            assertTrue(g.bids[1] >= 1 && g.bids[1] <= 3 && g.bids[2] >= 1 && g.bids[2] <= 3);
        }
        g.bids[0] = 3;
        g.bids[1] = 3;
        g.bids[2] = 1;
        // Seats 0 and 1 tie at 3, and the first bidder takes the tie. Before the second pick,
        // landlord goes back to -1.
        g.firstBidder = 1;
        g.pickStartPlayer();
        assertEquals(1, g.landlord);
        g.landlord = -1;
        g.firstBidder = 0;
        g.pickStartPlayer();
        assertEquals(0, g.landlord);
        long bottom = g.remaining;
        g.giveBottomToLandlord();
        // After the bottom is added, the landlord holds all three bottom cards, 20 in all, and the
        // cards array shows 20 entries.
        assertEquals(bottom, g.hands[0] & bottom);
        assertEquals(20, Long.bitCount(g.hands[0]));
        assertEquals(20, g.handSizes[0]);
        int shown = 0;
        for (int i = 0; i < 20; i++) {
            if (g.cards[i] != 0) {
                shown++;
            }
        }
        assertEquals(20, shown);
    }

    @Test
    public void aComputerLeadingWithOnlyTheLowestThreePlaysIt() {
        DoudizhuGame g = new DoudizhuGame();
        g.hands[0] = cards("5"); // the player holds one card: seat 2 leads its highest single
        g.hands[2] = cards("3");
        g.handSizes[2] = 1;
        g.playTurn((byte) 2);
        // A played mask of 1 is bit 0, the lowest 3, and it leaves seat 2's hand empty.
        assertEquals(1, g.played[2]);
        assertEquals(0, g.hands[2]);
        assertEquals(0, g.handSizes[2]);
    }

    @Test
    public void aComputerAnswersTwoTriplesOnlyWithHigherOnes() {
        // Seat 1 must beat JJJQQQ plus two cards. It answers with KKKAAA and the matching kickers,
        // and keeps 444555, which is lower than JJJQQQ.
        String[][] plays = {{"JJJQQQ35", "444555KKKAAA79", "KKKAAA79"}, {"JJJQQQ55", "444555KKKAAA77", "KKKAAA77"}};
        for (int i = 0; i < plays.length; i++) {
            DoudizhuGame g = new DoudizhuGame();
            g.played[0] = cards(plays[i][0]); // the player's play; seat 1 answers it
            g.hands[1] = cards(plays[i][1]);
            g.playTurn((byte) 1);
            assertEquals(plays[i][0], cards(plays[i][2]), g.played[1]);
            assertEquals(plays[i][0], cards("444555"), g.hands[1]);
        }
    }

    @Test
    public void theLandlordWinsOrPaysTwiceTheBid() {
        DoudizhuGame g = new DoudizhuGame();
        g.landlord = 1;
        g.bids[1] = 2;
        // With the totals starting at 10 each, a bid of 2 gives the winning landlord +4 and each
        // other seat -2. A win by seat 2 reverses this and brings the totals back to 10.
        g.updateScores((byte) 1);
        assertArrayEquals(new int[] {-2, 4, -2}, g.scoreDeltas);
        assertArrayEquals(new int[] {8, 14, 8}, DoudizhuGame.scores);
        g.updateScores((byte) 2);
        assertArrayEquals(new int[] {2, -4, 2}, g.scoreDeltas);
        assertArrayEquals(new int[] {10, 10, 10}, DoudizhuGame.scores);
        // With no landlord, updateScores leaves the totals unchanged.
        g.landlord = -1; // nobody bid: no scores
        g.updateScores((byte) 0);
        assertArrayEquals(new int[] {10, 10, 10}, DoudizhuGame.scores);
    }
}
