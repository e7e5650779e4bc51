/*
 * Walks the main program's screens in a single emulator run, the tests taking name order so each
 * starts where the previous one left MainCanvas. The run covers the sound question and splash,
 * menu wrapping, the sound toggle, help and about, the portal request, the pause while hidden,
 * game select, the one-game trial with its billing notice, and the exit. Screens are identified by
 * Phone.state() and other MainCanvas fields read by reflection, and every key goes through
 * Phone.press.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main program's screens, one program run, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    static int menuIndex() throws Exception {
        // menuIndex is stored as a Byte.
        return ((Byte) Phone.mainField("menuIndex")).intValue();
    }

    /** From the main menu, moves to entry n and chooses it. */
    static void choose(int n) throws Exception {
        // The menu has six entries, 0 to 5, as the wrap test shows, so at most six -2 presses
        // reach n before -5 chooses it.
        for (int i = 0; i < 6 && menuIndex() != n; i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
    }

    @Test
    public void a_soundQuestionThenSplashThenMenu() throws Exception {
        // The program starts in state 113, the sound question.
        assertEquals(113, Phone.state());
        Phone.waitFor("the question in white on the black fill", () -> {
            BufferedImage s = Phone.screen();
            int white = 0;
            // Counts pure white pixels (getRGB -1) in the 60 rows from y 240. Together with a
            // black corner, this shows the question was painted.
            for (int i = 0; i < 240 * 60; i++) {
                white += s.getRGB(i % 240, 240 + i / 240) == -1 ? 1 : 0; // 是否开启声音？ at y 260 - h / 2
            }
            return s.getRGB(0, 0) == 0xFF000000 && white > 0;
        });
        Phone.frames(12);
        // -6 answers yes: sound comes on and the splash, state 1, follows.
        Phone.press(-6);
        assertTrue(MainCanvas.soundOn);
        assertEquals(1, Phone.state());
        Phone.waitFor("the main menu", () -> Phone.state() == 2);
    }

    @Test
    public void b_menuWrapsBothWays() throws Exception {
        assertEquals(0, menuIndex());
        // Up from entry 0 wraps to 5, and 56 steps back down to 0.
        Phone.press(-1);
        assertEquals(5, menuIndex());
        Phone.press(56);
        assertEquals(0, menuIndex());
        Phone.press(52);
        Phone.press(-4);
        // The 52 and -4 presses together leave the cursor on entry 0.
        assertEquals(0, menuIndex());
    }

    @Test
    public void c_soundToggles() throws Exception {
        // Entry 2 is the sound screen, state 31. There -5 turns sound off, 53 turns it back on,
        // and -7 returns to the menu.
        choose(2);
        assertEquals(31, Phone.state());
        Phone.press(-5);
        assertFalse(MainCanvas.soundOn);
        Phone.press(53);
        assertTrue(MainCanvas.soundOn);
        Phone.press(-7);
        assertEquals(2, Phone.state());
    }

    @Test
    public void d_helpTabsAndPages() throws Exception {
        choose(3);
        assertEquals(32, Phone.state());
        String[] first = (String[]) Phone.mainField("wrappedHelp");
        // -4 moves to help tab 1, whose text is wrapped again and contains the 游戏操作 heading.
        Phone.press(-4);
        assertEquals(1, ((Integer) Phone.mainField("helpIndex")).intValue());
        String[] shengji = (String[]) Phone.mainField("wrappedHelp");
        assertTrue(shengji != first && java.util.Arrays.asList(shengji).contains("<游戏操作>"));
        // Two left presses from tab 1 wrap round to tab 2, so help has three tabs.
        Phone.press(-3);
        Phone.press(-3);
        assertEquals(2, ((Integer) Phone.mainField("helpIndex")).intValue());
        // -2 turns to page 2 and -1 back to page 1.
        Phone.press(-2);
        assertEquals(2, ((Integer) Phone.mainField("pageIndex")).intValue());
        Phone.press(-1);
        assertEquals(1, ((Integer) Phone.mainField("pageIndex")).intValue());
        int lines = ((Integer) Phone.mainField("linesPerPage")).intValue();
        // Each line takes rowHeight + 1 pixels below a top margin of 22, so the last line's top
        // plus fontHeight must fit in the 320-pixel height.
        assertTrue("a page's last line ends on the screen", (GameConfig.rowHeight + 1) * (lines - 1) + 22 + GameConfig.fontHeight <= 320);
        Phone.press(-7);
        assertEquals(2, Phone.state());
        choose(3);
        // Reopening help resets it to tab 0 with the same wrapped text as at first.
        assertEquals("help again opens on 麻将", 0, ((Integer) Phone.mainField("helpIndex")).intValue());
        assertTrue(java.util.Arrays.equals(first, (String[]) Phone.mainField("wrappedHelp")));
        Phone.press(-7);
    }

    @Test
    public void e_aboutPages() throws Exception {
        choose(4);
        assertEquals(33, Phone.state());
        assertEquals("游戏关于", Phone.mainField("helpTitle"));
        Phone.press(-7);
        assertEquals(2, Phone.state());
    }

    @Test
    public void f_moreGamesOpensThePortal() throws Exception {
        // Entry 1 makes a platformRequest for AppConfig.url, which Phone records, and the menu
        // stays shown.
        choose(1);
        Phone.waitFor("the portal is asked for", () -> Phone.requests.contains(AppConfig.url));
        assertEquals(2, Phone.state());
    }

    @Test
    public void g_hiddenPausesUntilAKey() throws Exception {
        // Showing another Displayable hides the canvas, which moves to pause state 101. Once it is
        // current again, one key returns to the menu.
        Phone.display().setCurrent(new Form("call"));
        Phone.waitFor("the pause screen", () -> Phone.state() == 101);
        Phone.display().setCurrent(Xiapp.screen);
        Phone.press(-5);
        assertEquals(2, Phone.state());
    }

    @Test
    public void h_gameSelectMovesAndGoesBack() throws Exception {
        choose(0);
        assertEquals(3, Phone.state());
        // -3 from option 0 wraps to 2, and two -4 presses go round to 1, so there are three
        // options.
        Phone.press(-3);
        assertEquals(2, ((Byte) Phone.mainField("optionIndex")).intValue());
        Phone.press(-4);
        Phone.press(-4);
        assertEquals(1, ((Byte) Phone.mainField("optionIndex")).intValue());
        Phone.press(-3);
        Phone.press(-7);
        assertEquals(2, Phone.state());
    }

    static NetStatus net() throws Exception {
        return (NetStatus) Phone.mainField("netStatus");
    }

    /** Chooses a game on the game-select screen while the trial is used: the notice, then 确定 asks for billing. */
    static void activate() throws Exception {
        // The first -5 on a game shows the notice (118), and the second asks for billing (119).
        Phone.press(-5);
        assertEquals(118, Phone.state());
        Phone.press(-5);
        assertEquals(119, Phone.state());
    }

    @Test
    public void i_oneTrialThenTheNoticeAndNothingPastIt() throws Exception {
        // The first game is free: Doudizhu is played to the player's turn and left through its
        // pause menu, after which saveData[1] is 1.
        assertEquals(2, MainCanvas.launchMode);
        choose(0);
        Phone.press(-5);
        Phone.waitFor("the bidding", () -> CardGameScreen.sceneId == 13);
        Phone.press(-5);
        Phone.waitFor("the player's turn", DoudizhuTest::playersTurn);
        Phone.press(-6);
        Phone.waitFor("the pause menu", () -> CardGameScreen.sceneId == 19);
        Phone.press(-2);
        Phone.leaveGame(-5);
        assertEquals(1, MainCanvas.saveData[1]);

        // The second choice stops at the notice, and -7 backs out to game select.
        choose(0);
        Phone.press(-5);
        assertEquals(118, Phone.state());
        Phone.press(-7);
        assertEquals(3, Phone.state());
        activate();
        // With nothing listening, the request ends with status 3, and -5 returns to game select.
        Phone.waitFor("连接失败 with no server", () -> net().status == 3);
        Phone.press(-5);
        assertEquals(3, Phone.state());

        // Runs a billing stub as a separate Java process on port 8086 and waits for its first byte
        // of output before asking again.
        Process stub = new ProcessBuilder("java", "stubs/BillingStub.java", "8086").start();
        try {
            stub.getInputStream().read();
            activate();
            // This time the answer refuses: saveData[0] stays 0, and choosing a game again still
            // brings the notice.
            Phone.waitFor("the billing answer", () -> net().status == 1 && Phone.mainField("activationMessage") != null);
            assertEquals("您还没有订购本业务请先订购", Phone.mainField("activationMessage"));
            Phone.press(-5);
            assertEquals(3, Phone.state());
            assertEquals(0, MainCanvas.saveData[0]);
            Phone.press(-5);
            assertEquals("still the notice", 118, Phone.state());
            Phone.press(-7);
            Phone.press(-7);
        } finally {
            // The stub is destroyed even when an assertion above fails.
            stub.destroy();
        }
    }

    @Test
    public void z_exitAsksThenPromoThenQuits() throws Exception {
        // Entry 5 asks (111); -7 cancels and -5 asks again. A second -5 shows the promo (112), and
        // the last -5 ends the program after requesting the portal once more, which is why the
        // request list is cleared first.
        choose(5);
        assertEquals(111, Phone.state());
        Phone.press(-7);
        assertEquals(2, Phone.state());
        Phone.press(-5);
        assertEquals(111, Phone.state());
        Phone.press(-5);
        assertEquals(112, Phone.state());
        Phone.requests.clear();
        Phone.press(-5);
        Phone.waitFor("the program ends", () -> Xiapp.app == null);
        assertTrue(Phone.requests.contains(AppConfig.url));
    }
}
