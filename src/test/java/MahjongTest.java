/*
 * Drives the Mahjong table on the emulated phone, reading the game's private state through
 * GameContext and GameScreen fields by reflection. The start hook opens the game once, and the job
 * tests then share that one running table, so they depend on running in name order: deal, play,
 * claims, the end of a hand, the result drawing, the table view, and last the pause menu, which
 * leaves the game. Most jobs use play() as their driver. It answers every prompt as a plain player
 * (discard the selected tile, win when offered, otherwise pass) until the caller's check holds.
 * dealEveryTileOnce and tileIds build rounds and tiles directly instead of pressing keys.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Mahjong from the game-select screen: deal, play, claims, the end of a hand, the table view, the pause menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MahjongTest {

    /**
     * Re-read on every call, so each check sees whatever round and game the context holds at that
     * moment.
     */
    static GameContext ctx() throws Exception {
        return (GameContext) Phone.mainField("mahjongContext");
    }

    /**
     * getDeclaredField looks only at c itself, so the class that declares the field must be
     * passed, not a subclass.
     */
    static Object get(Object o, Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Every screen field comes from the one shared GameContext.screen.
     */
    static Object scr(String name) throws Exception {
        return get(GameContext.screen, GameScreen.class, name);
    }

    /**
     * A field that is not an Integer throws here, and waitFor records that exception and retries.
     */
    static int num(String name) throws Exception {
        return ((Integer) scr(name)).intValue();
    }

    /**
     * Scene 6 is the table, and choiceMode 1 there is the claim bar offered on another seat's
     * discard.
     */
    static boolean offered() throws Exception {
        return num("sceneId") == 6 && num("choiceMode") == 1;
    }

    /**
     * The player owes a discard when seat 1 is to move, the bar is idle, a tile is selected and
     * the hand is 3n+2 tiles. For example, 14 % 3 is 2 after a draw, while a waiting hand of 13
     * gives 1. The player's hand is hands[0] in the round.
     */
    static boolean myTurn() throws Exception {
        return num("sceneId") == 6 && num("choiceMode") == 0 && scr("hasSelected") == Boolean.TRUE
                && ctx().round.currentSeat == 1 && ctx().game.handTiles.size() % 3 == 2;
    }

    /** Moves the bar's cursor to an option (0 胡 1 杠 2 碰 3 吃 4 过) and takes it. */
    static void choose(int option) throws Exception {
        // The option index is read back from the screen after each -4, and -5 takes the option
        // once the cursor reaches it.
        while (num("actionSelectedIndex") != option) {
            Phone.press(-4);
        }
        Phone.press(-5);
    }

    /**
     * Side 0 is the player, as job3 shows by finding the player's claim in piles[0].
     */
    static int melds(int side) throws Exception {
        return ctx().game.piles[side].size();
    }

    /** Plays as a simple player (discards the drawn tile, passes, wins when offered) until the check holds. */
    static void play(String what, Phone.Check until, boolean nextHands) throws Exception {
        // Five minutes rather than waitFor's 20 seconds, because a check may need several whole
        // hands to come true.
        long end = System.currentTimeMillis() + 300000;
        while (!until.ok()) {
            assertTrue("never: " + what, System.currentTimeMillis() < end);
            int box = num("sceneId");
            if (offered()) {
                // Only a win (0) is ever taken, and only when its button is enabled; any pung,
                // chow or kong offer is passed with 4.
                choose(((boolean[]) scr("actionEnabled"))[0] ? 0 : 4);
            } else if (myTurn()) {
                // On a fresh turn the selected tile is the drawn one (job2 asserts this), so -5
                // discards it.
                Phone.press(-5);
            } else if (nextHands && box == 81) {
                Phone.press(-7);
            } else if (nextHands && box == 82) {
                Phone.press(53);
            } else {
                // Anything else is the computer seats playing or an animation, so the driver just
                // waits a frame.
                Phone.frames(1);
            }
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toGameSelect();
        // One -4 moves the game-select cursor onto Mahjong before -5 chooses it.
        Phone.press(-4);
        Phone.press(-5);
        Phone.waitFor("the Mahjong table", () -> Phone.current() == GameContext.screen && ctx().game != null);
    }

    @Test
    public void dealEveryTileOnce() throws Exception {
        GameContext c = ctx();
        // A preset deal and a negative winCountdown are switched on only while the walls are
        // built, and gameCount is saved and zeroed. All three are restored at the end.
        c.presetDeal = true;
        c.winCountdown = -5;
        int games = c.gameCount;
        c.gameCount = 0;
        // Layout -1 builds a shuffled wall, and 0 to 29 each build one preset layout.
        // shuffleLayout is clamped to 0 for the -1 pass.
        for (int layout = -1; layout < 30; layout++) {
            c.presetDeal = layout >= 0; // -1: the shuffled wall, then each preset deal
            GameRound.shuffleLayout = Math.max(layout, 0);
            // A fresh GameRound is built for each layout, and only its private wall is read.
            Vector wall = (Vector) get(new GameRound(c), GameRound.class, "wall");
            // Ids run from 1 to 144, so index 0 is unused. A repeated id fails on its second
            // sighting, and the size check after the loop then rules out a missing one.
            boolean[] seen = new boolean[145];
            for (int i = 0; i < wall.size(); i++) {
                int id = ((Tile) wall.elementAt(i)).tileId;
                assertFalse("layout " + layout + ": tile " + id + " twice", seen[id]);
                seen[id] = true;
            }
            assertEquals(144, wall.size());
        }
        c.presetDeal = false;
        c.winCountdown = 0;
        c.gameCount = games;
    }

    @Test
    public void job1Deal() throws Exception {
        Phone.waitFor("the player's first turn", () -> myTurn());
        GameRound r = ctx().round;
        MeldGame g = ctx().game;
        // The player is the dealer, seat 1, so hands[0] starts with 14 tiles and the three
        // computer seats with 13.
        assertEquals(1, ctx().dealerSeat);
        int flowers = 0;
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 0 ? 14 : 13, r.hands[i].size());
            for (int j = 0; j < r.hands[i].size(); j++) {
                assertFalse(((Tile) r.hands[i].elementAt(j)).isFlower());
            }
            ItemList set = ((ItemList[]) get(r, GameRound.class, "flowers"))[i];
            for (int j = 0; j < set.size(); j++) {
                assertTrue(((Tile) set.elementAt(j)).isFlower());
            }
            flowers += set.size();
        }
        // Worked count: 14 + 3×13 = 53 tiles in hands, plus the flowers set aside, plus the wall's
        // remaining tiles, plus 14 more that remainingTiles() leaves out, must make 144.
        assertEquals(144, 53 + flowers + r.remainingTiles() + 14);
        // The screen's game holds lists equal to the round's hand and flowers for the player,
        // which is index 0 in both.
        assertEquals(r.hands[0], g.handTiles);
        assertEquals(((ItemList[]) get(r, GameRound.class, "flowers"))[0], g.flowerTiles);
    }

    @Test
    public void job2Play() throws Exception {
        Phone.waitFor("the player's turn", () -> myTurn());
        ItemList hand = ctx().game.handTiles;
        assertSame(hand.lastElement(), scr("selectedTile"));
        // The cursor starts on the drawn tile, the last one in the hand.
        Phone.press(-4); // right from the last tile: the first
        Phone.press(-1); // up a row: the eighth
        Phone.press(-3); // left: the seventh
        Tile t = (Tile) hand.elementAt(6);
        assertSame(t, scr("selectedTile"));
        // The tile under the cursor has revealed set.
        assertTrue(t.revealed);
        Phone.press(-5);
        Phone.waitFor("the discard", () -> !ctx().game.handTiles.contains(t));
        // nextHands is false here, so the driver never leaves a result screen; the hand is
        // expected to continue.
        play("the player's next turn", () -> myTurn(), false);
        MeldGame g = ctx().game;
        // The player's discard stays in discards unless a computer seat claimed it into a meld.
        assertTrue(g.discards.contains(t) || melds(1) + melds(2) + melds(3) > 0);
        // With no meld anywhere, each of the four seats has discarded exactly once.
        if (melds(0) + melds(1) + melds(2) + melds(3) == 0) {
            assertEquals(4, g.discards.size()); // the player's tile and one from each computer seat
        }
        for (int i = 1; i < 4; i++) {
            // Between turns every computer seat holds a waiting hand of 3n+1 tiles, with or
            // without melds.
            assertEquals(1, ctx().round.hands[i].size() % 3);
        }
    }

    @Test
    public void job3Claims() throws Exception {
        // Plays on through later hands until the bar offers a pung or chow and no computer seat
        // has a pending claim other than 0 or 3.
        play("a pung or chow offered that no computer seat outranks", () -> {
            boolean[] on = (boolean[]) scr("actionEnabled");
            int[] states = (int[]) get(ctx().round, GameRound.class, "claimStates");
            boolean outranked = false;
            for (int i = 1; i < 4; i++) {
                outranked |= states[i] != 0 && states[i] != 3; // a computer's win, pung or kong
            }
            return offered() && (on[2] || on[3]) && !outranked;
        }, true);
        boolean[] on = (boolean[]) scr("actionEnabled");
        Tile d = (Tile) scr("reactTile");
        MeldGame g = ctx().game;
        int size = g.handTiles.size();
        int before = melds(0);
        if (on[3]) {
            assertEquals(1, num("reactSide")); // chow only from seat 2, the one before the player
        }
        // A pung is chosen whenever it is enabled, even if a chow is enabled too.
        choose(on[2] ? 2 : 3);
        if (num("choiceMode") == 2) { // several sequences: pick with left/right
            // Moves right once and takes that sequence.
            Phone.press(-4);
            Phone.press(-5);
        }
        // The claim is done once the player has one more meld and, with the discard still owed,
        // the turn.
        Phone.waitFor("the claim", () -> melds(0) == before + 1 && myTurn());
        // Two hand tiles join the claimed discard and nothing is drawn. For example, 13 becomes
        // 11, and 11 % 3 == 2 is what myTurn expects.
        assertEquals(size - 2, g.handTiles.size());
        Vector meld = (Vector) g.piles[0].lastElement();
        // The claimed discard sits in the middle of the three tiles.
        assertSame(d, meld.elementAt(1));
        int[] groups = new int[3];
        for (int i = 0; i < 3; i++) {
            groups[i] = ((Tile) meld.elementAt(i)).group;
            assertFalse(g.handTiles.contains(meld.elementAt(i)));
        }
        java.util.Arrays.sort(groups);
        // group is (id-1)/4, one group per face (see tileIds). A pung is three equal groups. A
        // chow is three consecutive groups in a numbered kind, e.g. groups 3, 4, 5 are ranks 4, 5,
        // 6 of kind 1.
        boolean pung = groups[0] == groups[2];
        boolean chow = groups[1] == groups[0] + 1 && groups[2] == groups[0] + 2 && d.kind < 4;
        assertTrue(pung || chow);
        // The test then plays on until some computer seat lays down a meld.
        play("a computer seat's claim", () -> melds(1) + melds(2) + melds(3) > 0, true);
    }

    @Test
    public void job4WinOrDraw() throws Exception {
        play("the player's turn", () -> myTurn(), true); // the round waits: no hand is being settled
        GameContext c = ctx();
        // Cloned so that later changes to the context's score row cannot alter the totals saved
        // from before the hand.
        int[] totals = c.scoreTable[GameContext.screen.toPlayerIndex].clone();
        int dealer = c.dealerSeat;
        int games = c.gameCount;
        // Without nextHands, play() stops on the result screen, scene 81.
        play("the end of the hand", () -> num("sceneId") == 81, false);
        int[] scores = (int[]) scr("scoreTable");
        int sum = 0;
        // Each total must grow by exactly this hand's score, and the four scores must cancel out.
        // For example, +300 against -100 from each of the other three seats sums to 0.
        for (int i = 0; i < 4; i++) {
            sum += scores[i];
            assertEquals(totals[i] + scores[i], c.scoreTable[GameContext.screen.toPlayerIndex][i]);
        }
        assertEquals(0, sum);
        if (scr("hasWinner") == Boolean.TRUE) { // a win: the fan list, the winner is paid
            // bannerSide counts from 0, while seats count from 1.
            int winner = num("bannerSide") + 1;
            // The winner is paid at least 100 plus 50 per fan, so 3 fans from sumScores means at
            // least 250.
            assertTrue(scores[winner - 1] >= 100 + 50 * MahjongScorer.sumScores((ItemList) scr("fanEntries")));
            // The deal stays with a winning dealer; otherwise it passes to
            // MeldGame.prevPlayer(dealer).
            assertEquals(winner == dealer ? dealer : MeldGame.prevPlayer(dealer), c.dealerSeat);
        } else { // a drawn hand: the wall is empty
            assertEquals(0, c.round.remainingTiles());
            // The player neither wins nor pays on a draw.
            assertEquals(0, scores[0]);
        }
        Phone.press(-7);
        assertEquals(82, num("sceneId"));
        Phone.press(53);
        // The next hand counts only once gameCount has risen by one and hands[0] has been dealt.
        Phone.waitFor("the next hand", () -> num("sceneId") == 6 && ctx().gameCount == games + 1
                && ctx().round.hands[0] != null);
    }

    @Test
    public void job4aWinWithNoFansShowsItsTotal() throws Exception {
        play("the player's turn", () -> myTurn(), true); // no hand is being settled: the result's fields are free
        // Fakes a win with an empty fan list by writing the two screen fields directly.
        for (String name : new String[] {"hasWinner", "fanEntries"}) {
            Field f = GameScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(GameContext.screen, name.equals("fanEntries") ? new Vector() : Boolean.TRUE);
        }
        // The private drawResults paints into an off-screen image of the phone's 240×320 size.
        Image image = Image.createImage(240, 320);
        Method draw = GameScreen.class.getDeclaredMethod("drawResults", Graphics.class);
        draw.setAccessible(true);
        draw.invoke(GameContext.screen, image.getGraphics());
        int[] row = new int[117 * GameConfig.lineHeight]; // the line of 总计0番, right of the middle
        // Reads a strip 117 pixels wide from x 120, one text line high, ending four lines plus 4
        // pixels above the bottom. The check passes when any pixel there differs from the colour
        // 0xaa0000.
        image.getRGB(row, 0, 117, 120, 320 - GameConfig.lineHeight * 4 - 4, 117, GameConfig.lineHeight);
        assertTrue("总计0番 is drawn", Arrays.stream(row).anyMatch(p -> (p & 0xffffff) != 0xaa0000));
    }

    @Test
    public void job5TableView() throws Exception {
        play("the player's turn", () -> myTurn(), true);
        Phone.shot("target/mahjong-table.png");
        // Screenshots are written before and after. Key 49 opens the table view (scene 62), and -2
        // returns to the table.
        Phone.press(49);
        Phone.waitFor("the table view", () -> num("sceneId") == 62);
        Phone.shot("target/mahjong-tableview.png");
        Phone.press(-2);
        Phone.waitFor("back to the game", () -> num("sceneId") == 6);
    }

    @Test
    public void job6PauseMenu() throws Exception {
        // Each -6 opens the pause menu. The first visit resumes with -5; the second moves down
        // with -2 and leaves the game with -5.
        Phone.press(-6);
        Phone.waitFor("the pause menu", () -> num("sceneId") == 89);
        Phone.press(-5); // 继续游戏
        Phone.waitFor("back to the game", () -> num("sceneId") == 6);
        Phone.press(-6);
        Phone.waitFor("the pause menu", () -> num("sceneId") == 89);
        Phone.press(-2);
        Phone.leaveGame(-5); // 退出游戏
        // After a game under launchMode 2, saveData[1] must read 1; under any other mode it must
        // read 0.
        assertEquals(MainCanvas.launchMode == 2 ? 1 : 0, MainCanvas.saveData[1]);
    }

    @Test
    public void tileIds() {
        // Ids 1 to 136 are four copies each of 34 groups. Groups 0–26 are kinds 1–3, ranks 1–9;
        // groups 27–33 are kind 4, ranks 1–7. For example, id 109 is group 27, kind 4, rank 1. Ids
        // 137 to 144 are kind 5 with ranks 1–4 in pairs, so ids 139 and 140 are both rank 2.
        for (int id = 1; id <= 144; id++) {
            Tile t = new Tile(id);
            assertEquals(id, t.tileId);
            if (id <= 136) {
                assertEquals((id - 1) / 4, t.group);
                assertEquals(t.group < 27 ? t.group / 9 + 1 : 4, t.kind);
                assertEquals(t.group < 27 ? t.group % 9 + 1 : t.group - 26, t.rank);
                assertEquals(t.kind == 4, t.isHonor());
                assertEquals(t.kind < 4 && (t.rank == 1 || t.rank == 9), t.isTerminalNumber());
            } else {
                assertEquals(5, t.kind);
                assertEquals((id - 137) / 2 + 1, t.rank);
                assertTrue(t.isFlower());
            }
        }
    }
}
