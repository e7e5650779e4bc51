import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Doudizhu from the game-select screen, one game: the deal, the bid, the pause menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DoudizhuTest {

    static Object get(String name) throws Exception {
        // Private fields of the table, read by reflection from the canvas in the main class's
        // doudizhuCanvas field.
        CardGameScreen screen = ((GameCanvas) Phone.mainField("doudizhuCanvas")).screen;
        Field f = CardGameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen);
    }

    static DoudizhuGame game() throws Exception {
        return (DoudizhuGame) get("game");
    }

    static int scene() {
        return CardGameScreen.sceneId;
    }

    static int seatToPlay() throws Exception {
        return ((Byte) get("currentPlayer")).intValue();
    }

    static boolean playersTurn() throws Exception {
        // The player's turn only once the table is in scene 14 with seat 0 to play and its step
        // counter back at 0.
        return scene() == 14 && seatToPlay() == 0 && num("stepCounter") == 0;
    }

    /** One of the table's int fields. */
    static int num(String name) throws Exception {
        return ((Integer) get(name)).intValue();
    }

    /** The scene the table shows or is about to: the pending one is read first, as the table sets it first. */
    static boolean goingTo(int sceneId) throws Exception {
        return num("pendingScene") == sceneId || scene() == sceneId;
    }

    /** Presses a key and waits until the phone has handed it to the table: the phone's event queue runs in order. */
    static void deliver(int code) {
        boolean[] delivered = {false};
        Phone.press(code);
        // callSerially runs after events queued before it, so the flag is set only once the key
        // has been handed on.
        Xiapp.display.callSerially(() -> delivered[0] = true);
        Phone.waitFor("the key " + code + " delivered", () -> delivered[0]);
    }

    /**
     * Presses a key until what it does shows. The table's loop drops a key that comes while it takes the one
     * before, so the key is pressed again, but only once the table has taken the last press and it did not show.
     */
    static void press(int code, String what, Phone.Check shows) throws Exception {
        GameCanvas canvas = (GameCanvas) Phone.mainField("doudizhuCanvas");
        deliver(code);
        Phone.waitFor(what, () -> {
            // 0xFFFFFFF is the canvas's no-key value. It is read before shows is asked, so a press
            // seen as taken has had its whole chance to show; the other order could resend a key
            // whose effect came just after the check.
            boolean taken = canvas.lastKey == 0xFFFFFFF;
            if (shows.ok()) {
                return true;
            }
            if (taken) {
                deliver(code);
            }
            return false;
        });
    }

    static void waitMessage(final String m) {
        Phone.waitFor(m, () -> m.equals(get("message")));
    }

    static int shown(DoudizhuGame g) {
        int n = 0;
        for (int i = 0; i < 20; i++) {
            // A card slot is shown when nonzero, out of 20 slots.
            if (g.cards[i] != 0) {
                n++;
            }
        }
        return n;
    }

    /** Starts the program and Doudizhu, game-select option 0. */
    static void startGame() throws Exception {
        Phone.start();
        Phone.toGameSelect();
        // The game-select cursor starts on option 0, Doudizhu.
        Phone.press(-5);
        Phone.waitFor("the Doudizhu table", () -> Phone.current() instanceof GameCanvas);
    }

    static void waitForTheMenu() throws Exception {
        Phone.waitFor("the main menu", () -> Phone.state() == 2 && Phone.current() == Xiapp.screen);
        assertEquals(MainCanvas.launchMode == 2 ? 1 : 0, MainCanvas.saveData[1]); // the trial is used up
    }

    @BeforeClass
    public static void start() throws Exception {
        startGame();
    }

    @Test
    public void job1Deal() throws Exception {
        // A count strictly between 0 and 17 catches the deal partway, proving the cards appear one
        // by one.
        Phone.waitFor("the cards shown one by one", () -> scene() == 12 && shown(game()) > 0 && shown(game()) < 17);
        Phone.waitFor("the bidding", () -> scene() == 13);
        DoudizhuGame g = game();
        assertEquals(17, shown(g));
        assertEquals(17, Long.bitCount(g.hands[0]));
        assertEquals(17, Long.bitCount(g.hands[1]));
        assertEquals(17, Long.bitCount(g.hands[2]));
        assertEquals(3, Long.bitCount(g.remaining));
        assertEquals((1L << 54) - 1, g.hands[0] | g.hands[1] | g.hands[2] | g.remaining);
    }

    @Test
    public void job1DealCountOnTheCardBack() throws Exception {
        Phone.waitFor("the bidding", () -> scene() == 13);
        Field image = DigitSprite.class.getDeclaredField("image");
        image.setAccessible(true);
        // A blank mutable image of this size is all white, so any digit drawn from it paints
        // opaque white, -1.
        image.set(get("numberSheet"), Image.createImage(7, 100)); // white digits: the art is blank
        // White at x 10 and 22 but not 23 bounds the digits drawn for seat 1's count.
        Phone.waitFor("seat 1's 17 drawn from x 10 to 22", () -> {
            BufferedImage s = Phone.screen();
            return s.getRGB(10, 15) == -1 && s.getRGB(22, 15) == -1 && s.getRGB(23, 15) != -1;
        });
    }

    @Test
    public void job2Bid() throws Exception {
        DoudizhuGame g = game();
        press(-4, "2分", () -> num("selectedIndex") == 1); // 1分 -> 2分 -> 3分 -> 2分
        press(-4, "3分", () -> num("selectedIndex") == 2);
        press(-3, "2分 again", () -> num("selectedIndex") == 1);
        press(-5, "the player's bid", () -> g.bids[0] == 2);
        assertEquals(2, g.bids[0]);
        waitMessage("三家给分:2 " + g.bids[1] + " " + g.bids[2]);
        Phone.waitFor("the player's turn", DoudizhuTest::playersTurn); // a computer landlord may have led
        // Strict greater-than keeps the lowest tied seat, as the game does from opening seat 0.
        int landlord = 0; // the first highest bid from the opening seat, seat 0 in the first round
        for (int i = 1; i < 3; i++) {
            if (g.bids[i] > g.bids[landlord]) {
                landlord = i;
            }
        }
        assertEquals(landlord, g.landlord);
        // A computer landlord may already have led, so its cards are the hand plus its play.
        long cards = g.hands[landlord] | g.played[landlord]; // its hand and its lead, if it led
        assertEquals(20, Long.bitCount(cards));
        assertEquals(g.remaining, cards & g.remaining);
    }

    @Test
    public void job6PauseMenu() throws Exception {
        Phone.waitFor("the player's turn", DoudizhuTest::playersTurn);
        // -6 opens the pause menu in scene 19; -2 and -1 move between 继续游戏 and 退出游戏.
        press(-6, "the pause menu", () -> goingTo(19));
        press(-2, "退出游戏 chosen", () -> num("menuIndex") == 1);
        press(-1, "继续游戏 chosen", () -> num("menuIndex") == 0);
        press(-5, "the game again", () -> goingTo(14)); // 继续游戏
        Phone.waitFor("the game again", DoudizhuTest::playersTurn);
        press(-6, "the pause menu", () -> goingTo(19));
        press(-2, "退出游戏 chosen", () -> num("menuIndex") == 1);
        press(-5, "the main menu", () -> Phone.state() == 2); // 退出游戏
        waitForTheMenu();
    }
}
