/*
 * Checks HandPlanner's rules directly, with no phone, by building tables from readable card
 * strings and calling the deal, layout, legality, computer-play, trick and scoring methods. raw()
 * turns cards into columns of two bits per rank. table() writes those columns into the private
 * dealtHands and calls applyLayout, and the tests then read cells, handCodes and playedCards.
 * play() lays out a seat's cards the same way before they are judged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** The Tractor (升级) rules the jobs rest on: HandPlanner's deal, layout, legality, the computer's play, tricks, scores. */
public class TractorRulesTest {

    /**
     * Both helpers reach HandPlanner's private fields by reflection.
     */
    static Object get(Object o, String name) throws Exception {
        Field f = HandPlanner.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = HandPlanner.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** Cards as dealt: suit dchs (♦♣♥♠) + rank 23456789TJQKA, x/X the jokers; a repeated card is the second copy. */
    static int[] raw(String cards) {
        // Columns 0–3 are d, c, h, s. Both jokers go into column 3 at bits 26 and 28, above the 13
        // ranks' bits 0–25, and raw leaves column 4 empty.
        int[] columns = new int[5];
        for (String card : cards.split(" ")) {
            if (card.length() == 0) {
                continue;
            }
            int column = card.equals("x") || card.equals("X") ? 3 : "dchs".indexOf(card.charAt(0));
            // Each rank takes two bits: 2 at bits 0–1 up to A at bits 24–25.
            int bit = card.equals("x") ? 26 : card.equals("X") ? 28 : "23456789TJQKA".indexOf(card.charAt(1)) * 2;
            // When a card's first bit is already set, the card takes the next bit up. For example,
            // "h4 h4" sets bits 4 and 5 of column 2, giving 0x30.
            columns[column] |= 1 << bit + ((columns[column] >> bit & 1) > 0 ? 1 : 0);
        }
        return columns;
    }

    /** A table at level size with these trumps (-1 none), rows 0-3 the seats' hands, row 4 the kitty, laid out. */
    static HandPlanner table(int size, int trump, String... rows) throws Exception {
        HandPlanner h = new HandPlanner();
        h.levelRank = size;
        // Rows not given keep what the new planner holds.
        int[][] dealt = (int[][]) get(h, "dealtHands");
        for (int row = 0; row < rows.length; row++) {
            dealt[row] = raw(rows[row]);
        }
        h.applyLayout(trump, -1);
        return h;
    }

    /** Seat plays these cards (laid out as in the hand). */
    static void play(HandPlanner h, int seat, String cards) throws Exception {
        // The cards are laid out as seat 0 of a throwaway table at the same level and trump, so
        // they use the hand's layout.
        h.playedCards[seat] = table(h.levelRank, h.trump, cards).cells[0];
    }

    static int count(int[] columns) {
        // The total of set bits across all five columns is the number of cards.
        int n = 0;
        for (int c = 0; c < 5; c++) {
            n += Integer.bitCount(columns[c]);
        }
        return n;
    }

    @Test
    public void theDealGives25ToEachSeatAnd8ToTheKittyFromTwoDecks() throws Exception {
        HandPlanner h = new HandPlanner();
        h.deal();
        int[][] dealt = (int[][]) get(h, "dealtHands");
        int[] copies = new int[64];
        for (int row = 0; row < 5; row++) {
            assertEquals("row " + row, row == 4 ? 8 : 25, count(dealt[row]));
            for (int c = 0; c < 4; c++) {
                for (int rank = 0; rank < 16; rank++) {
                    // A rank's bit pair can be 00, 01 or 11 but never 10, which would be a second
                    // copy without the first.
                    int pair = dealt[row][c] >> (rank << 1) & 3;
                    assertTrue("a second copy only beside a first", pair != 2);
                    copies[c * 16 + rank] += pair == 3 ? 2 : pair;
                }
            }
        }
        for (int card = 0; card < 64; card++) {
            int rank = card & 15;
            // Ranks 0–12 appear twice in every suit, and ranks 13 and 14 only in column 3, where
            // they are the jokers. That makes 4×13×2 + 2×2 = 108 cards, matching 4×25 + 8.
            assertEquals("card " + card, rank < 13 || card >= 48 && rank < 15 ? 2 : 0, copies[card]);
        }
    }

    @Test
    public void theLayoutPutsLevelCardsAndJokersInTheTrumpColumnAndGivesTheKittyToTheBanker() throws Exception {
        HandPlanner h = table(2, -1, "d2 s2 s2 h5 x x X", "", "", "", "h5 c9");
        // Laid out again with seat 0 taking the kitty: its h5 joins the hand's h5 as both copies
        // (0xc0), c9 is clubs bit 14, and the 2s and jokers leave their suits for column 4.
        h.applyLayout(3, 0);
        assertEquals(0, h.cells[0][0]);
        assertEquals(1 << 14, h.cells[0][1]);
        assertEquals(0xc0, h.cells[0][2]);
        assertEquals(0, h.cells[0][3]);
        assertEquals(1 | 0x300 | 0xc00 | 0x1000, h.cells[0][4]);
        // One code per card for the nine cards, then 0.
        short[] codes = {0x1000 | 12 << 3 | 5, 0x1000 | 11 << 3 | 4, 0x1000 | 10 << 3 | 4, 0x1000 | 9 << 3 | 0x100 | 3,
            0x1000 | 8 << 3 | 0x100 | 3, 0x1000 | 0x100, 14 << 3 | 0x800 | 1, 0x400 | 7 << 3 | 2, 0x400 | 6 << 3 | 2, 0};
        for (int i = 0; i < codes.length; i++) {
            assertEquals("code " + i, codes[i], h.handCodes[i]);
        }
    }

    @Test
    public void aPlayMustBeOneKindToLeadAndFollowTheLedSuitAndCount() throws Exception {
        HandPlanner h = table(2, 3, "h3 h4 h4 c5 c6 s7 X", "hK hA", "d3 c8", "h9 h9 hT hT");
        play(h, 0, "h3");
        assertTrue("a single", h.canPlay(0));
        play(h, 0, "h4 h4");
        assertTrue("a pair", h.canPlay(0));
        play(h, 0, "h3 c5");
        assertFalse("two suits", h.canPlay(0));
        play(h, 0, "c5 c6");
        assertFalse("two singles another seat beats", h.canPlay(0));

        set(h, "suit", 2);
        h.cardsPerPlay = 1;
        play(h, 3, "h9");
        play(h, 0, "c5");
        assertFalse("a club while holding hearts", h.canPlay(1));
        play(h, 0, "h3 h4");
        assertFalse("two for one", h.canPlay(1));
        play(h, 0, "h4");
        assertTrue(h.canPlay(1));
        // Emptying seat 0's hearts makes s7, a trump under trump 3, a legal follow.
        h.cells[0][2] = h.playedCards[0][2] = 0;
        play(h, 0, "s7");
        assertTrue("no heart left: a trump", h.canPlay(1));
    }

    @Test
    public void theComputerFollowsWithAsManyCardsAsWereLed() throws Exception {
        HandPlanner h = table(2, 3, "cA cA d3", "c7 c7 c8 h3", "c9 d4 d5", "d6 h7 s9");
        // Seat 0 leads its ace pair, which sets cardsPerPlay to 2 for the seats that follow.
        h.playOne(0, 0);
        assertEquals("an ace pair leads", table(2, 3, "cA cA").cells[0][1], h.playedCards[0][1]);
        assertEquals(2, h.cardsPerPlay);
        for (int seat = 1; seat < 4; seat++) {
            h.playOne(seat, seat);
            assertEquals("seat " + seat, 2, h.countTaken(seat));
        }
        assertEquals("the pair follows a pair", table(2, 3, "c7 c7").cells[0][1], h.playedCards[1][1]);
        // Seat 2 has only the one club, c9 at bit 14, and plays it with another card to make up
        // two.
        assertEquals(1 << 14, h.playedCards[2][1]);
    }

    @Test
    public void theHighestCardTakesTheTrick() throws Exception {
        HandPlanner h = table(2, 3, "", "", "", "");
        set(h, "suit", 0);
        play(h, 0, "d5");
        play(h, 1, "dK");
        play(h, 2, "dA");
        play(h, 3, "c3");
        // With diamonds led, dA beats dK, and c3 is off suit and cannot win.
        assertEquals(2, h.trickWinner(0));
        play(h, 3, "s4");
        assertEquals("a trump", 3, h.trickWinner(0));
        play(h, 1, "h2");
        assertEquals("a level card", 1, h.trickWinner(0));
        play(h, 2, "s2");
        assertEquals("the trump suit's level card", 2, h.trickWinner(0));
        play(h, 3, "X");
        assertEquals("the big joker", 3, h.trickWinner(0));
        play(h, 0, "dA");
        play(h, 1, "dA");
        play(h, 2, "d5");
        play(h, 3, "c3");
        assertEquals("the first of equals", 0, h.trickWinner(0));
        set(h, "suit", 4);
        play(h, 0, "s5 s5 s8");
        // Clears bit 6 in seat 0's column 3, leaving bit 7 set with s8 beside it.
        h.playedCards[0][3] -= 1 << 6;
        play(h, 1, "s6 s7");
        play(h, 2, "s3 s4");
        play(h, 3, "s3 s4");
        assertEquals("trumps with a second copy: the highest card", 0, h.trickWinner(0));
    }

    @Test
    public void theKittysPointsCountTwiceOrMoreForTheLastTrick() throws Exception {
        HandPlanner h = table(2, 3, "", "", "", "", "d5 cT cT hK d3");
        set(h, "suit", 0);
        play(h, 1, "d7");
        // The kitty d5 cT cT hK is worth 5+10+10+10 = 35, doubled to 70 when a single takes the
        // last trick and quadrupled to 140 for a pair.
        h.addScore(1);
        assertEquals(70, h.score);
        h.score = 0;
        play(h, 1, "d7 d7");
        h.addScore(1);
        assertEquals("a pair takes the last trick", 140, h.score);
        h = table(5, 3, "", "", "", "", "d5 c5 s5 h3");
        set(h, "suit", 0);
        play(h, 1, "d7");
        h.addScore(1);
        // At level 5, the 5s count as level cards and are worth 5 each, so 15 doubled gives 30.
        assertEquals("the level cards 5 count 5, the trump suit's too", 30, h.score);
    }

    @Test
    public void playedCardsCloseUp() {
        HandPlanner h = new HandPlanner();
        h.limit = 6;
        h.handCodes[1] = 11;
        h.handCodes[3] = 33;
        h.handCodes[4] = 44;
        h.handCodes[6] = 66;
        // Nonzero codes in slots below limit close up in order and the rest of those slots are
        // zeroed, while slot 6, at limit, keeps its 66.
        h.compactCodes();
        short[] expected = {11, 33, 44, 0, 0, 0, 66};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("slot " + i, expected[i], h.handCodes[i]);
        }
    }
}
