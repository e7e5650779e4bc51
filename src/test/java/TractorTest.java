/*
 * Drives the Tractor card game end to end on the emulated phone and checks its table state after
 * each step. newGame returns the phone to game select from wherever the last test stopped, puts a
 * seeded Random into TractorScreen's static random field and starts option 2, so every deal is the
 * same on each run. The tests then press key codes, wait on the screen's state number, and read
 * private screen fields through reflection to check the HandPlanner's cards and scores. start must
 * run once before any test, and the tests share one phone, so a game left mid-round is still
 * running when the next test begins.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tractor (升级) from the game-select screen (option 2). Each game is dealt from a seeded random:
 * seed 80 first deals a hand nobody declares on that the player may (from the 13th card), then one seat 1 declares on;
 * seed 21 deals a hand seat 3 declares on and the player may counter with a pair of level cards and a joker.
 */
public class TractorTest {

    /**
     * Reads the field from the screen current at the moment of the call, so a test sees live
     * values, not ones cached earlier; a misspelled name throws NoSuchFieldException.
     */
    static Object get(String name) throws Exception {
        Field f = TractorScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen());
    }

    /**
     * The cast fails unless the phone is showing a GameMidlet, so call this only while the Tractor
     * table is up.
     */
    static TractorScreen screen() {
        return ((GameMidlet) Phone.current()).screen;
    }

    static HandPlanner table() throws Exception {
        return (HandPlanner) get("table");
    }

    static int state() {
        return screen().state;
    }

    /**
     * Going through Number lets one helper read byte, short or int fields alike.
     */
    static int number(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    /**
     * Indexed by team; job5RoundResult expects index 1 to rise when seat 1's side takes the bank.
     */
    static byte[] levels() throws Exception {
        return (byte[]) get("teamLevels");
    }

    /** The cards the player's row shows. */
    static int shown() throws Exception {
        // A zero code marks an empty slot. Thirty-three slots hold a full hand plus the eight
        // kitty cards, so the count is 33 while burying and 25 once play begins.
        int n = 0;
        for (int i = 0; i < 33; i++) {
            if (table().handCodes[i] != 0) {
                n++;
            }
        }
        return n;
    }

    /**
     * Each int is a bitmask for one column, four suits plus column 4, so the total bit count is
     * the number of cards; a full hand gives 25.
     */
    static int count(int[] columns) {
        int n = 0;
        for (int c = 0; c < 5; c++) {
            n += Integer.bitCount(columns[c]);
        }
        return n;
    }

    /** Per suit the level cards shown (at most 2), [4] 1 for a joker, 2 for a pair of one joker. */
    static byte[] declarable(HandPlanner h) {
        byte[] counts = new byte[5];
        int[] jokers = new int[6];
        for (int i = 0; i < 33; i++) {
            // The mask drops the top bit, which is set on a card the player has marked, so marked
            // and unmarked cards count alike.
            int code = h.handCodes[i] & 0x7fff;
            // Low three bits of 4 or more are a joker kind; counts[4] keeps the highest count seen
            // for any one kind, so it becomes 2 only when both copies of the same joker are held.
            if ((code & 7) >= 4 && code != 0) {
                counts[4] = (byte) Math.max(counts[4], ++jokers[code & 7]);
            }
            // Bits 8 to 11 hold the rank, stored one below levelRank: at level 2 a rank field of 1
            // matches. Empty slots have rank field 0 and never match while levelRank is 2 or more.
            if ((code >> 8 & 0xf) == h.levelRank - 1 && counts[code & 7] < 2) {
                counts[code & 7]++;
            }
        }
        return counts;
    }

    static boolean playersTurn() throws Exception {
        // State 14 is play, and seat 0 is the player.
        return state() == 14 && number("currentPlayer") == 0;
    }

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toGameSelect();
    }

    /** From wherever the last test left the phone: game select, option 2, a deal from this seed. */
    static void newGame(long seed) throws Exception {
        // State 3 is game select; from anywhere else the static menu state is forced to 2 and the
        // main menu shown again.
        if (Phone.state() != 3) {
            MainCanvas.loadMenuImages();
            Field state = MainCanvas.class.getDeclaredField("state");
            state.setAccessible(true);
            state.set(null, 2); // the main menu: the loop itself clears the game's screen
            Xiapp.display.setCurrent(Xiapp.screen);
            // Clearing this slot lets the trial be used afresh; job5RoundResult and job5bMenuExit
            // check that it returns to 1.
            MainCanvas.saveData[1] = 0;
            // Waiting for tractorCanvas to become null ensures the old game is gone before key -5
            // opens game select.
            Phone.waitFor("the main menu", () -> Phone.state() == 2 && Phone.mainField("tractorCanvas") == null);
            Phone.press(-5);
            Phone.waitFor("the game-select screen", () -> Phone.state() == 3);
        }
        // The field is static and is set before option 2 is chosen, so the deal draws from this
        // seed; seeds 80 and 21 give the hands the tests depend on.
        Field random = TractorScreen.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(null, new Random(seed));
        // Assumes key -4 steps optionIndex and eventually reaches 2; otherwise this loops forever.
        while (((Number) Phone.mainField("optionIndex")).intValue() != 2) {
            Phone.press(-4);
        }
        Phone.press(-5);
        Phone.waitFor("the Tractor table", () -> Phone.current() instanceof GameMidlet && state() == 12);
    }

    /** Seed 80: the player declares, is banker and buries the first eight cards. */
    static void playerLeads() throws Exception {
        newGame(80);
        // selectedSuit leaves -1 once the player holds something to declare; with seed 80 that
        // happens on the first deal.
        Phone.waitFor("the player may declare", () -> number("selectedSuit") != -1);
        Phone.press(-5);
        Phone.waitFor("the player buries", () -> state() == 7);
        // Each -1 marks the card under the cursor and -4 moves right, so the first eight slots are
        // marked; job3Kitty shows seven are refused.
        for (int i = 0; i < 8; i++) {
            Phone.press(-1);
            Phone.press(-4);
        }
        Phone.press(-5);
        Phone.waitFor("the player leads", TractorTest::playersTurn);
    }

    /** Plays on (redeal, no counter, computer banker) until the player's turn to play. */
    static void toPlayersTurn() throws Exception {
        Phone.waitFor("the player's turn", () -> {
            // States 13 (nobody declared) and 18 (counter-declaration) are both answered with key
            // 35; the press sits inside the poll so it repeats until the player's turn comes.
            if (state() == 13 || state() == 18) {
                Phone.press(35);
            }
            return playersTurn();
        });
    }

    @Test
    public void job1DealAndDeclare() throws Exception {
        newGame(80);
        HashSet<Integer> counts = new HashSet<Integer>();
        // Sampling the shown count every frame while dealing: more than 12 distinct counts means
        // cards arrive singly, not in batches.
        while (state() == 12) {
            counts.add(shown());
            Phone.frames(1);
        }
        assertTrue("one card at a time: " + counts, counts.size() > 12);
        assertEquals("nobody declared", 13, state());
        assertEquals(25, shown());
        // Key 50 at state 13 starts a redeal; fewer than 10 shown cards tells the new deal from
        // the old 25.
        Phone.press(50);
        Phone.waitFor("the redeal", () -> state() == 12 && shown() < 10);
        Phone.waitFor("seat 1 declares", () -> table().declarer == 1);

        newGame(80);
        // Past the 16th card the seed-80 hand offers several suits, so -4 must change the choice
        // and -3 must restore it.
        Phone.waitFor("four suits to choose from", () -> number("dealIndex") > 16 && number("selectedSuit") != -1);
        int first = number("selectedSuit");
        Phone.press(-4);
        assertTrue(number("selectedSuit") != first);
        Phone.press(-3);
        assertEquals(first, number("selectedSuit"));
        Phone.press(-4);
        int suit = number("selectedSuit");
        Phone.press(-5);
        assertEquals(0, table().declarer);
        // Worked mapping: selectedSuit 0 gives trump -1, 1 gives 3, 3 gives 1.
        assertEquals(suit == 0 ? -1 : 4 - suit, table().trump);
        Phone.waitFor("the player is banker", () -> state() == 7 && table().banker == 0);
    }

    @Test
    public void job1bSavedLevelsAndDealer() throws Exception {
        RecordStore store = RecordStore.openRecordStore("Tractor", true);
        // The store is written before newGame so the table reads it at start; the assertions state
        // what it must yield: level rank 5, banker seat 1, team levels 3 and 5.
        byte[] record = {0, 0, 0, 3, 0, 0, 0, 5, 0, 0, 0, 1, 3, 5};
        store.addRecord(record, 0, record.length);
        store.closeRecordStore();
        try {
            newGame(80);
            assertEquals(5, table().levelRank);
            assertEquals(1, table().banker);
            assertEquals(3, levels()[0]);
            assertEquals(5, levels()[1]);
        } finally {
            // Deleting the store keeps later tests at the default level 2, which job5RoundResult
            // relies on.
            RecordStore.deleteRecordStore("Tractor");
        }
    }

    @Test
    public void job2CounterDeclare() throws Exception {
        newGame(21);
        Phone.waitFor("the counter-declaration", () -> state() == 18 && number("selectedSuit") != -1);
        assertEquals(3, table().declarer);
        int trump = table().trump;
        // Key 35 declines the counter, so seat 3 keeps the bank and trump stays as it declared.
        Phone.press(35);
        Phone.waitFor("seat 3 is banker", () -> table().banker == 3 && state() == 14);
        assertEquals(trump, table().trump);

        newGame(21);
        Phone.waitFor("the counter-declaration", () -> state() == 18 && number("selectedSuit") != -1);
        int first = number("selectedSuit");
        Phone.press(-4);
        int suit = number("selectedSuit");
        assertTrue(suit != first);
        Phone.press(-5);
        Phone.waitFor("the player is banker", () -> state() == 7 && table().banker == 0);
        assertEquals(0, table().declarer);
        assertEquals(suit == 0 ? -1 : 4 - suit, table().trump);
    }

    @Test
    public void job3Kitty() throws Exception {
        newGame(21);
        toPlayersTurn();
        HandPlanner h = table();
        // cells[4] holds the kitty; seat 3's 25 cards are split between those still held and those
        // already played.
        assertEquals("seat 3 buried 8", 8, count(h.cells[4]));
        assertEquals(25, count(h.cells[3]) + count(h.playedCards[3]));

        newGame(80);
        Phone.waitFor("the player may declare", () -> number("selectedSuit") != -1);
        Phone.press(-5);
        Phone.waitFor("the player buries", () -> state() == 7);
        assertEquals(33, shown());
        // Copied before marking so the codes of the first eight slots can be checked against the
        // kitty afterwards.
        short[] hand = table().handCodes.clone();
        for (int i = 0; i < 7; i++) {
            Phone.press(-1);
            Phone.press(-4);
        }
        Phone.press(-5);
        assertEquals("7 are refused", 7, state());
        Phone.press(-1);
        Phone.press(-2);
        // A marked card has its top bit set and so a negative code; -2 clears it, leaving seven
        // marked.
        assertTrue("lowered", table().handCodes[7] > 0);
        Phone.press(-5);
        assertEquals(7, state());
        // Marking slot 7 again makes eight, which is accepted.
        Phone.press(-1);
        Phone.press(-5);
        Phone.waitFor("the player leads", TractorTest::playersTurn);
        h = table();
        assertEquals(25, shown());
        assertEquals(25, count(h.cells[0]));
        assertEquals(8, count(h.cells[4]));
        for (int i = 0; i < 8; i++) {
            int code = hand[i];
            // Column 4 for codes with bit 12 set, else the suit in the low two bits; bits 3 to 7
            // give the bit within that column.
            int column = (code & 0x1000) != 0 ? 4 : code & 3;
            assertTrue("buried " + i, (h.cells[4][column] >> (code >> 3 & 0x1f) & 1) != 0);
        }
    }

    /** The value of a single card played: led suit by rank, trump suit above, level cards and jokers on top. */
    static int value(HandPlanner h, int seat, int led) {
        // Only the lowest set bit counts, so this is meaningful only for single-card plays.
        int[] played = h.playedCards[seat];
        if (played[4] != 0) {
            int bit = Integer.numberOfTrailingZeros(played[4]);
            // Two bits share one rank value through the shift: bits 10 and 11 both give 205, and
            // bits below 8 all give 200.
            return 200 + (bit < 8 ? 0 : bit >> 1);
        }
        if (h.trump != -1 && played[h.trump] != 0) {
            return 100 + (Integer.numberOfTrailingZeros(played[h.trump]) >> 1);
        }
        // A seat that neither followed the led suit nor trumped gets -1 and cannot win.
        return played[led] != 0 ? Integer.numberOfTrailingZeros(played[led]) >> 1 : -1;
    }

    @Test
    public void job4Tricks() throws Exception {
        playerLeads();
        HandPlanner h = table();
        // The led suit is taken from slot 24 before any key is pressed.
        int led = h.handCodes[24] & 7;
        Phone.press(-1);
        Phone.press(-3);
        Phone.press(-1);
        // Two cards are marked, and the play is refused.
        Phone.press(-5);
        assertTrue("two kinds are refused", playersTurn());
        assertEquals(25, shown());
        Phone.press(-4);
        Phone.press(-2);
        // -4 returns to slot 24 and -2 unmarks it, leaving one card to play.
        Phone.press(-5);
        assertEquals(24, shown());
        Phone.waitFor("the last seat plays", () -> number("playsInTrick") == 3 && number("dealIndex") > 0);
        int winner = 0;
        int points = 0;
        for (int seat = 0; seat < 4; seat++) {
            assertEquals("seat " + seat + " plays one", 1, h.countTaken(seat));
            // Strictly greater, so on a tie the earlier seat keeps the trick.
            if (value(h, seat, led) > value(h, winner, led)) {
                winner = seat;
            }
            for (int c = 0; c < 4; c++) {
                // Bits 6 and 7 score 5 each, bits 16, 17, 22 and 23 score 10 each; column 4 is not
                // counted.
                points += Integer.bitCount(h.playedCards[seat][c] & 0xc0) * 5 + Integer.bitCount(h.playedCards[seat][c] & 0xc30000) * 10;
            }
        }
        final int expected = winner;
        Phone.waitFor("the trick is taken", () -> number("playsInTrick") == 0 && number("currentPlayer") == expected);
        assertEquals(24, h.limit);
        // The player banks here, so only a trick taken by seat 1 or 3 adds to score.
        assertEquals("the attackers' points", (winner & 1) == 1 ? points : 0, h.score);
    }

    @Test
    public void job5RoundResult() throws Exception {
        playerLeads();
        HandPlanner h = table();
        // limit 1 and score 100 make the next single play end the round with the attackers above
        // 80.
        h.limit = 1;
        h.score = 100;
        Phone.press(-1);
        Phone.press(-5);
        Phone.waitFor("the round result", () -> state() == 9 && number("dealIndex") == 1);
        assertTrue(h.score >= 100);
        assertEquals("the attackers take the bank", 1, h.banker);
        assertEquals(2, levels()[0]);
        // Worked: score 100 gives 2 + 20/40 = 2; score 120 would give 3.
        assertEquals(2 + (h.score - 80) / 40, levels()[1]);
        assertEquals(levels()[1], h.levelRank);
        Phone.press(-5);
        Phone.waitFor("the next round", () -> state() == 12 && h.score == 0);
        // suitCounts must match the hand dealt this round, so counts from the previous deal must
        // not carry over.
        Phone.waitFor("what may be declared counts this deal only",
            () -> state() == 12 && Arrays.equals(declarable(h), (byte[]) get("suitCounts")));

        toPlayersTurn();
        // Both teams at 14 with score 200 and limit 0 end the whole game at state 11.
        levels()[0] = 14;
        levels()[1] = 14;
        h.score = 200;
        h.limit = 0;
        Phone.waitFor("the game is over", () -> state() == 11);
        Phone.press(-5);
        Phone.waitFor("the Tractor menu", () -> state() == 1);
        Phone.press(-5);
        Phone.waitFor("a new game", () -> state() == 12 && shown() > 0);
        assertEquals(2, levels()[0]);
        assertEquals(2, levels()[1]);
        assertEquals(2, table().levelRank);
        assertEquals(-1, table().banker);
        assertNotNull(get("deskImage"));

        toPlayersTurn();
        table().limit = 0;
        Phone.waitFor("the round result", () -> state() == 9 && number("dealIndex") == 1);
        // With launchMode 2, leaving from the round result with -7 marks the trial used.
        assertEquals(2, MainCanvas.launchMode);
        Phone.press(-7);
        Phone.waitFor("the main menu", () -> Phone.state() == 2 && Phone.current() == Xiapp.screen);
        assertEquals("the trial is used", 1, MainCanvas.saveData[1]);
    }

    @Test
    public void job5bMenuExit() throws Exception {
        newGame(21);
        toPlayersTurn();
        levels()[0] = 14;
        levels()[1] = 14;
        table().score = 200;
        table().limit = 0;
        Phone.waitFor("the game is over", () -> state() == 11);
        Phone.press(-5);
        Phone.waitFor("the Tractor menu", () -> state() == 1);
        // -1 moves the Tractor menu from its first entry to the next before leaving.
        Phone.press(-1); // 开始游戏 -> 退出游戏
        Phone.leaveGame(-5);
        // The trial flag is set only when launchMode is 2.
        assertEquals(MainCanvas.launchMode == 2 ? 1 : 0, MainCanvas.saveData[1]);
    }

    @Test
    public void job6PauseMenu() throws Exception {
        playerLeads();
        Phone.shot("target/tractor-table.png");
        // -6 opens the pause menu (17); -5 resumes and -7 closes it, both back to 14.
        Phone.press(-6);
        assertEquals(17, state());
        Phone.press(-5);
        assertEquals(14, state());
        Phone.press(-6);
        Phone.press(-7);
        assertEquals(14, state());

        GameMidlet game = (GameMidlet) Phone.current();
        // Showing another Displayable sets state 100; key 50 after returning resumes play.
        Phone.display().setCurrent(new Form("call"));
        Phone.waitFor("interrupted", () -> game.screen.state == 100);
        Phone.display().setCurrent(game);
        Phone.frames(3);
        Phone.shot("target/tractor-interrupted.png");
        Phone.press(50);
        assertEquals(14, state());

        Phone.press(-6);
        // -2 selects the next pause entry, which leaves for the main menu.
        Phone.press(-2);
        Phone.press(-5);
        Phone.waitFor("the main menu", () -> Phone.state() == 2 && Phone.current() == Xiapp.screen);
    }
}
