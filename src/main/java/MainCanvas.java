/*
 * Runs a launcher for three card and tile games as one state machine. The constructor reads a
 * two-byte save record from the "ST" record store, loads the splash images, sets the sound prompt
 * state and starts a thread. That thread loops about every 70 ms: it consumes at most one stored
 * key, advances the active game and repaints, while paint draws whatever the static state field
 * names. Screens run from the sound prompt to the splash and the menu, then on to game select,
 * sound, help, about or exit. Choosing a game creates its canvas and makes it current on the
 * Display; keys, painting and hideNotify go to it while its reference is set. When save byte 1
 * equals 1, games are blocked and an activation flow polls NetStatus instead.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Implements GameConfig, which supplies the font and rowHeight used here unqualified, and
 * Runnable, whose run method is the frame loop on gameThread. paint and the key handling in run
 * must agree on the state codes, so a new screen needs a case in both and, if it has images, one
 * in changeState.
 */
public final class MainCanvas extends Canvas implements GameConfig, Runnable {

    /**
     * State codes kept in state and savedState. They are only compared for equality. The frame
     * loop treats -1 as a separate exit request.
     */
    private static final byte STATE_SPLASH = 1;
    private static final byte STATE_MENU = 2;
    private static final byte STATE_GAME_SELECT = 3;
    private static final byte STATE_SOUND = 31;
    private static final byte STATE_HELP = 32;
    private static final byte STATE_ABOUT = 33;
    private static final byte STATE_MAHJONG = 40;
    private static final byte STATE_DOUDIZHU = 41;
    private static final byte STATE_TRACTOR = 42;
    //音樂暫停時
    private static final byte STATE_PAUSED = 101;
    private static final byte STATE_EXIT_ASK = 111;
    private static final byte STATE_EXIT = 112;
    private static final byte STATE_SOUND_ASK = 113;
    private static final byte STATE_NOTIFY = 118;
    private static final byte STATE_ENTER = 119;

    //是否开启声音询问界面停留的帧数
    private int soundAskFrames = 0;

    /**
     * Condition of the frame loop in run.
     */
    private static boolean running = true;

    //没有进入任何游戏时的主菜单背景图
    private static Image bgImage;

    //根据状态改变的键输入值，用于进行不同状态下的处理
    private int keyCode;
    //按键输入值是否有效，即当这个参数为真的时候就可以进行按键输入值的判断
    private boolean keyPending = false;

    /**
     * Thread that runs this canvas's run loop; started at the end of the constructor's setup,
     * after the initial state is set.
     */
    private Thread gameThread;

    //状態
    private static int state;
    //暂停前的状态
    private static int savedState;

    /**
     * Non-null only while Dou Dizhu is being played. keyPressed, hideNotify and run check it to
     * route work to that game, and the menu state clears it every frame.
     */
    private static GameCanvas doudizhuCanvas;

    /**
     * Non-null while mahjong is active. Its screen is reached through the static
     * GameContext.screen, not through this reference.
     */
    private static GameContext mahjongContext;

    /**
     * Non-null while the tractor game is active. keyPressed checks it last, so it wins if more
     * than one game reference is set.
     */
    private static GameMidlet tractorCanvas;
    //用于控制切换显示画面
    private Display display;

    /**
     * Menu labels cut from menu.png by loadMenuImages, indexed by menuIndex. paint also reads
     * element 0's width to place both arrows.
     */
    private static Image menuIcons[];
    /**
     * Selected menu entry. run wraps it within 0..5, so going back from 0 gives 5 and going
     * forward from 5 gives 0.
     */
    private byte menuIndex;
    //将显示的背景图
    private Image frontImage;

    /**
     * Selected game on the select screen, wrapped within 0..2. The hand cursor is drawn at x = 33
     * + optionIndex * 72, which gives 33, 105 or 177.
     */
    private byte optionIndex = 0;
    public static boolean soundOn = false;
    /**
     * Selected help tab, wrapped within 0..2. It picks both the highlighted tab label and the
     * entry of helpTexts to page through.
     */
    private int helpIndex;
    //背景音乐
    public static MusicPlayer music = null;
    //关于界面文本
    private String aboutText;
    //helpTexts 用来保存不同几种规则的介绍文本
    private String[] helpTexts;

    /**
     * Frame counter that wraps back to 0 once it passes 10000.
     */
    private int tickCounter;

    private static Image handImage = null;

    /**
     * Vertical bob of the hand cursor, read at animTick % 9, so the cursor moves by a few pixels
     * as frames pass.
     */
    private static byte yoffset[] = {1, 1, 2, 2, 3, 4, 3, 2, 1, 0}; // 手指游标y轴偏移

    /**
     * Horizontal pulse of the menu arrows. The left arrow reads index animTick % 9 and the right
     * one reads 8 minus that, so they move as mirror images.
     */
    private static byte xoffset[] = {1, 1, 2, 2, 3, 2, 2, 1, 1}; // 左右箭头x轴偏移

    private static Image menuArrow = null;

    //显示后经过的帧数
    public static int framesSinceShown = 0;

    /**
     * Lines centred on the exit screen drawn by drawExitPrompt.
     */
    private static String promoLines[] = {"更多精彩游戏", "尽在游戏频道", "wap.games.example"};
    private static Image splashBg;
    private static Image gameLogo;
    /**
     * Eight splash pieces loaded from logo0.png to logo7.png. drawSplash shows 0..2 first, cycles
     * 5..7, then settles on 0, 3 and 4.
     */
    private static Image[] logoFrames = new Image[8];
    private static String logoPath = "/logo";
    /**
     * Frame counter shared by drawSplash and the sound prompt in paint. The prompt counts it up to
     * 11; changeState resets it to 0 before the splash starts.
     */
    private static int splashFrame;

    /**
     * Persisted flags, stored as record 1 of "ST". Byte 1 equal to 1 sends game select to the
     * notice and stops the game update in run. Byte 0 becomes 1, and byte 1 becomes 0, after a
     * free activation.
     */
    public static byte[] saveData = new byte[2];
    /**
     * Set to 3 when save byte 1 is 1, to 2 when save byte 0 is 0, and back to 0 after a free
     * activation.
     */
    public static int launchMode = 0;

    /**
     * Text shown on the activation result screen, chosen from the reply code in paint.
     */
    private String activationMessage;
    /**
     * Blink timer for the activation screen. It wraps past 100, and every third value draws white
     * instead of yellow.
     */
    private static int blinkCounter = 0;
    /**
     * Set when the reply code matches table index 1 or 2. run then writes the save flags on the
     * next key press.
     */
    private boolean activatedFree;
    /**
     * Network status polled while NetStatus.active is set. paint draws status 2 as connecting, 3
     * as a failure, and parses the reply for 1.
     */
    private static NetStatus netStatus;
    private static String wrappedNotice[];
    /**
     * Set by keyPressed once the network status is 1 or 3. The activation screen then returns to
     * game select on a key press.
     */
    private static boolean pendingExit = false;
    /**
     * Animation frame counter, kept within 0..0x10000 by run, that drives the arrow and hand
     * offsets.
     */
    private static int animTick = 0;

    /**
     * Pages of wrapped help or about text. showText fills these, drawHelpText draws them and
     * scrollPage moves pageIndex, which counts from 1.
     */
    private String[] wrappedHelp;
    private static String helpTitle;
    private int pageCount;
    private int pageIndex;
    private int linesPerPage;

    /**
     * Order matters here. The save flags are read before launchMode is derived from them. The logo
     * images are loaded and STATE_SOUND_ASK is set before the thread starts, because the sound
     * prompt draws gameLogo on its first frames.
     */
    public MainCanvas(final Display display) {
        String[] textFiles = {"/mj.txt", "/sj.txt", "/ddz.txt"};
        aboutText = "示例网络 互联网在线集团\n" +
                "明日在线 今日再现\n" +
                "www.portal.example\n" +
                "客服电话：\n" +
                "010-00000000\n" +
                "service@portal.example\n" +
                "内容提供：\n" +
                "Sample Studio inc.\n";
        helpTexts = new String[] {
                "游戏帮助\n" +
                "方向键:选牌\n" +
                "左软键:游戏菜单\n" +
                "1键:查看对家牌\n" +
                "确定/5键：发牌/确定",

                "游戏介绍\n" +
                "拖拉机是国内非常盛行的一种扑克牌游戏，也称为80分\n" +
                "游戏规则\n" +
                "<分牌>\n" +
                "拖拉机游戏中每张5、10和K是分牌，5代表5分，10和K代表10分，两副牌共200分\n" +
                "<胜负判定>\n" +
                "根据抓分方的得分，确定了升级的结果。\n" +
                "得分为0，庄家方连升3级；\n" +
                "得分不满40，庄家方连升2级；\n" +
                "得分大于等于40，小于80，庄家方升1级；\n" +
                "得分大于等于80小于120，抓分方升1级。\n" +
                "得分大于等于120，小于160，抓分方连升2级；\n" +
                "以后依次类推，每增加40分，则多升一级。\n" +
                "<游戏操作>\n" +
                " [4/6]左右移动\n" +
                " [2]选择牌\n" +
                " [8]取消牌\n" +
                " [5]发牌/确定\n" +
                " [左软键]菜单\n",

                "游戏介绍\n" +
                "\"斗地主\"是流行于国内的一种扑克游戏，玩法简单，娱乐性强，老少皆宜。据传在万恶的旧社会，地主横行乡里，无恶不做，人们为了发泄对地主的痛恨，常常在一天的劳作之后，一家人关起门来\"斗地主\"。\n" +
                "\n" +
                "\n" +
                "\n" +
                "游戏规则\n" +
                "<发牌>\n" +
                "留三张底牌，其他发给三家，底牌加到地主手中。\n" +
                "<叫牌>\n" +
                "叫牌按出牌顺序轮流开始叫牌，每人只能叫一次，叫牌可叫\"1分\"、\"2分\"、\"3分\"或不叫，所叫的分数为\"叫牌的底分\"，分数叫的高赢的多，输的也多。叫完后叫的最大分的为地主，如果都选择不叫牌，重新发牌，然后重新开始叫牌。\n" +
                "首先将三张底牌交给地主，三张底牌所有人都能看到。由地主开始出牌，然后按顺时针顺序依次出牌。必须出比对方大的牌，没有可过牌。\n" +
                "<牌型>\n" +
                "火箭：即双王\n" +
                "炸弹：四张同数值牌\n" +
                "单牌：单个牌\n" +
                "对牌：数值相同的两张牌\n" +
                "三张牌：数值相同的三张牌\n" +
                "三带一手：数值相同的三张牌＋一张单牌或一对牌\n" +
                "单顺：五张或更多的连续单牌，不分花色\n" +
                "双顺：三对或更多的连续对牌\n" +
                "三顺：二个或更多的连续三张牌\n" +
                "飞机带翅膀：三顺＋同数量的一手牌\n" +
                "四带二：四张牌＋两手牌\n" +
                "<牌型的大小>\n" +
                "火箭是最大的牌。\n" +
                "炸弹，除火箭和比自己大的炸弹外，比其它牌型都大。\n" +
                "对一般牌型而言，只有当牌型相同和总张数相同的牌，才可比较大小。\n" +
                "其中像三带一、三带二、飞机带翅膀等组合牌型，只要比较其牌数最多牌值就行，只有比当前出的牌（场牌）大的牌才能出。\n" + "\n" +
                "操作说明\n" +
                "<打牌>\n" +
                "4/6/左/右：移动光标\n" +
                "2/上键：选择牌\n" +
                "8/下键：取消选择\n" +
                "5/确定键：发牌/PASS\n" +
                "左软键：游戏菜单\n\n"
        };
        tickCounter = 0;
        activationMessage = null;
        activatedFree = false;
        pageCount = 0;
        pageIndex = 1;
        // Rows that fit below the tab header on a 320 px screen. With rowHeight 20 this gives 320
        // / 20 - 2 = 14 lines per page.
        linesPerPage = 320 / rowHeight - 2;
        // Full-screen mode lets the fixed 240x320 coordinates used by every drawing routine cover
        // the whole display.
        setFullScreenMode(true);
        AppConfig.init();
        netStatus = new NetStatus();

        //打开记录，读取或新建记录，关闭记录
        try {
            RecordStore store;
            // Creates the store if it is absent. When records exist, record 1 replaces saveData.
            // Otherwise two zero bytes are added, and as the first record of an empty store they
            // get ID 1, which saveRecord later overwrites. Any failure is swallowed, so saveData
            // keeps its zero defaults.
            if ((store = RecordStore.openRecordStore("ST", true)).getNumRecords() > 0) {
                saveData = store.getRecord(1);
            } else {
                saveData[1] = saveData[0] = 0;
                store.addRecord(saveData, 0, saveData.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }

        this.display = display;
        // The thread is only created here; it starts after changeState, so its first frame already
        // sees the sound prompt state.
        gameThread = new Thread(this);
        loadLogo();
        changeState(STATE_SOUND_ASK);
        gameThread.start();
        // The player is created after the thread starts, so it plays at once only if soundOn was
        // already true. Otherwise the sound prompt starts it.
        music = new MusicPlayer("/bg.mid", "audio/midi", true);
        if (soundOn && null != music) {
            music.play();
        }
        // launchMode is chosen by save byte 1 first, so a value of 1 there gives 3 no matter what
        // byte 0 holds.
        if (saveData[1] == 1) {
            launchMode = 3;
        } else if (saveData[0] == 0) {
            launchMode = 2;
        }
    }

    /**
     * Loads the splash background, the game logo and the eight pieces. It stops at the first image
     * that fails, leaving the later slots null; drawSplash checks only the first three before
     * drawing.
     */
    private static void loadLogo() {
        try {
            splashFrame = 0;
            splashBg = Image.createImage(logoPath + "/bg.png");
            gameLogo = Image.createImage(logoPath + "/gameLogo.png");
            for (int i = 0; i < logoFrames.length; i++) {
                logoFrames[i] = Image.createImage(logoPath + "/logo" + i + ".png");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Draws one frame of a 61-frame splash timeline and then hands over to the menu. Frames 0..9
     * show pieces 0..2 at y+103, and frame 10 drops them to y+112. Frames 11..29 rotate pieces
     * 5..7; frame 11 draws 7, 5, 6 and frame 12 draws 5, 6, 7. Frames 30, 31 and 32 settle the
     * first, second and third slot onto pieces 0, 3 and 4, each raised to y+98 in its own frame.
     * Frames 33..59 hold the settled logo.
     */
    private void drawSplash(final Graphics g) {
        if (splashFrame > 60) return;

        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        int splashX = 0;
        int splashY = 0;
        if (splashBg != null) {
            splashX = (240 - splashBg.getWidth()) / 2;
            splashY = (320 - splashBg.getHeight()) / 2;
            g.drawImage(splashBg, splashX, splashY, 0);
        }

        if (logoFrames != null && logoFrames[0] != null && logoFrames[1] != null && logoFrames[2] != null) {
            if (splashFrame < 10) {
                for (int i = 0; i < 3; i++) {
                    g.drawImage(logoFrames[i], splashX + 36 + i * 52, splashY + 103, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            else if (splashFrame >= 10 && splashFrame < 11) {
                for (int i = 0; i < 3; i++) {
                    g.drawImage(logoFrames[i], splashX + 36 + i * 52, splashY + 112, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            else if (splashFrame >= 11 && splashFrame < 30) {
                g.drawImage(logoFrames[5 + splashFrame % 3], splashX + 35, splashY + 103, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(logoFrames[5 + (splashFrame + 1) % 3], splashX + 35 + 52, splashY + 103, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(logoFrames[5 + (splashFrame + 2) % 3], splashX + 35 + 104, splashY + 103, Graphics.HCENTER | Graphics.VCENTER);
            }
            else if (splashFrame >= 30 && splashFrame < 31) {
                g.drawImage(logoFrames[0], splashX + 36, splashY + 98, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(logoFrames[5 + (splashFrame + 1) % 3], splashX + 35 + 52, splashY + 103, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(logoFrames[5 + (splashFrame + 2) % 3], splashX + 35 + 104, splashY + 103, Graphics.HCENTER | Graphics.VCENTER);
            }
            else if (splashFrame >= 31 && splashFrame < 32) {
                g.drawImage(logoFrames[0], splashX + 36, splashY + 103, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(logoFrames[3], splashX + 36 + 52, splashY + 98, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(logoFrames[5 + (splashFrame + 2) % 3], splashX + 35 + 104, splashY + 103, Graphics.HCENTER | Graphics.VCENTER);
            }
            else if (splashFrame >= 32 && splashFrame < 33) {
                g.drawImage(logoFrames[0], splashX + 36, splashY + 103, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(logoFrames[3], splashX + 36 + 52, splashY + 103, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(logoFrames[4], splashX + 36 + 104, splashY + 98, Graphics.HCENTER | Graphics.VCENTER);
            }
            else if (splashFrame >= 33 && splashFrame < 60) {
                g.drawImage(logoFrames[0], splashX + 36, splashY + 103, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(logoFrames[3], splashX + 36 + 52, splashY + 103, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(logoFrames[4], splashX + 36 + 104, splashY + 103, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        // Once the counter passes 60 the menu takes over, and the splash image references are
        // dropped so the memory can be reclaimed.
        if (++splashFrame > 60) {
            splashFrame = 0;
            changeState(STATE_MENU);
            splashBg = null; gameLogo = null;
            for (int i = 0; i < logoFrames.length; i++) {
                logoFrames[i] = null;
            }
        }
    }

    /**
     * Exit promotion screen. Lines start centred on y = 160 and step down by font height plus 3,
     * with soft-key labels in the bottom corners.
     */
    private static void drawExitPrompt(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < promoLines.length; ++i) {
            g.drawString(promoLines[i], 120 - font.stringWidth(promoLines[i]) / 2, 160 - font.getHeight() / 2 + (font
                    .getHeight() + 3) * i, Graphics.TOP | Graphics.LEFT);
        }
        g.drawString("确定", 5, 320 - font.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
        g.drawString("退出", 240 - font.stringWidth("取消") - 2, 320 - font.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Jumps straight to STATE_ENTER without changeState. Setting NetStatus.active makes run call
     * netStatus.refresh every frame from then on.
     */
    private static void showActivation() {
        try {
            NetStatus.active = true;
            state = STATE_ENTER;
        } catch (Exception e) {
        }
    }

    /**
     * Re-wraps AppConfig.noticeText to 220 px on every paint and draws it from the top-left, with
     * red confirm and cancel labels.
     */
    private static void drawNotice(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        wrappedNotice = wrapText(AppConfig.noticeText, 220);
        for (int i = 0; i < wrappedNotice.length; i++) {
            g.drawString(wrappedNotice[i], 5, 5 + (font.getHeight() + 2) * i, 20);
        }
        g.setColor(0xFF0000);
        g.drawString("确定", 5, 320 - font.getHeight() - 2, 20);
        g.drawString("取消", 240 - font.stringWidth("取消") - 2, 320 - font.getHeight() - 2, 20);
    }

    /**
     * Runs on the UI thread and reads only the shared static state. Screens that change resources
     * get them from changeState before state is switched.
     */
    protected final void paint(final Graphics g) {
        g.setFont(font);

        switch (state) {
            case STATE_SPLASH:
                drawSplash(g);
                return;

            case STATE_MENU:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                //提供了特殊的错误检测。检查给定图形绘制的图像。
                drawImageSafe(g, bgImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                drawImageSafe(g, menuIcons[menuIndex], (240 - menuIcons[menuIndex].getWidth()) >> 1, 97, 0);
                // The left arrow is rotated 90 degrees and placed just left of the icon. The right
                // arrow is rotated 270 degrees and placed to its right, both at the icon's y of
                // 97.
                CardGameScreen.drawRegionRotated(g, menuArrow, 0, 0, menuArrow.getWidth(), menuArrow.getHeight(), Sprite.TRANS_ROT90,
                        120 - menuArrow.getWidth() - menuIcons[0].getWidth() / 2 - xoffset[animTick % 9], 97);
                CardGameScreen.drawRegionRotated(g, menuArrow, 0, 0, menuArrow.getWidth(), menuArrow.getHeight(), Sprite.TRANS_ROT270,
                        120 + menuIcons[0].getWidth() / 2 + menuArrow.getWidth() / 2 + xoffset[8 - animTick % 9], 97);
                return;

            case STATE_GAME_SELECT: {
                final int[] ox = new int[2];
                final int[] oy = new int[2];
                ox[0] = 0;
                oy[0] = 24;
                ox[1] = 40;
                oy[1] = 24;
                drawImageSafe(g, frontImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                // The hand cursor sits above the chosen game, its x stepping 72 px per option over
                // the full-screen frontImage.
                drawImageSafe(g, handImage, 33 + optionIndex * (72), 75 + yoffset[animTick % 9], 0);
                return;
            }

            case STATE_SOUND: {
                final String soundLabels[] = {
                            "声音：开", "声音：关"
                        };
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xFFFF00);
                if (soundOn) {
                    g.drawString(soundLabels[0], 120, 160, Graphics.HCENTER | Graphics.TOP);
                    return;
                }
                g.drawString(soundLabels[1], 120, 160, Graphics.HCENTER | Graphics.TOP);
                return;
            }

            case STATE_HELP: {
                final String helpMenuItems[] = {
                            "麻  将", "升  级", "斗地主"
                        };

                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                for (int i = 0; i < helpMenuItems.length; i++) {
                    if (helpIndex == i) {
                        g.setColor(0xffff00);
                    } else {
                        g.setColor(0x746969);
                    }
                    // Tabs are spaced by the width of the third label plus 5 px, starting at x =
                    // 10. The selected tab is yellow and the others grey.
                    g.drawString(helpMenuItems[i], i * (font.stringWidth(helpMenuItems[2]) + 5) + 10, 2, 0);
                }
                g.setColor(0xFFFFFF);
                g.drawLine(0, rowHeight + 1, 240, rowHeight + 1);
                drawHelpText(g);
                return;
            }

            case STATE_ABOUT:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xFFFF00);
                drawHelpText(g);
                break;

            case STATE_MAHJONG:
                GameContext.screen.paint(g);
                return;

            case STATE_DOUDIZHU:
                doudizhuCanvas.paint(g);
                return;

            case STATE_TRACTOR:
                tractorCanvas.paint(g);
                return;

            case STATE_PAUSED:
                drawHint(g);
                return;

            case STATE_EXIT_ASK:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("确定退出？", 120 - font.stringWidth("确定退出？") / 2, 160 - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                g.drawString("确定", 5, 320 - font.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
                g.drawString("取消", 240 - font.stringWidth("取消") - 2, 320 - font.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
                return;

            case STATE_EXIT:
                drawExitPrompt(g);
                return;

            case STATE_SOUND_ASK:
                // The screen is cleared and the logo drawn only while splashFrame is 0..10. After
                // that just the prompt text and the yes/no labels are drawn over the earlier
                // frame.
                if (splashFrame <= 10)
                {
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.drawImage(gameLogo, (240 - gameLogo.getWidth()) / 2, (320 - gameLogo.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                    splashFrame++;
                }

                g.setColor(0xFFFFFF);
                g.drawString("是否开启声音？", 120 - font.stringWidth("是否开启声音？") / 2, 160 - font.getHeight() / 2 + 100, Graphics.TOP | Graphics.LEFT);
                g.drawString("是", 5, 320 - font.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
                g.drawString("否", 240 - font.stringWidth("否") - 2, 320 - font.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
                return;

            case STATE_NOTIFY:
                drawNotice(g);
                return;

            case STATE_ENTER:
                // Reply codes paired by index with the messages in status. A match at index 1 or 2
                // counts as an activation without charge.
                final String[] keys = {
                            "",
                            "1300", "1301", "115", "126", "127", "1301", "1312", "1318", "1323", "1325", "1833", "1876", "1311", "1874", "1832"
                        };

                final String status[] = {
                            "激活失败",
                            "麻将斗地主升级三合一激活成功,本游戏激活扣费" + AppConfig.feeText,
                            "激活成功，本次激活不扣费",
                            "您还没有订购本业务请先订购",
                            "您的手机号码无法使用本业务",
                            "您的手机号码余额不足",
                            "激活成功本次激活不扣费请继续游戏",
                            "用户请求消费业务所属的套餐不存在订购关系",
                            "用户请求消费业务所属的套餐为下线状态",
                            "未找到用户下载记录请重新下载",
                            "用户向servlet发送请求时参数不全",
                            "此业务已下线",
                            "请使用中国移动手机号码使用本业务",
                            "用户请求消费业务所属的套餐为非商用状态",
                            "错误内码：1874",
                            "业务未上线"
                        };
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);

                if (++blinkCounter > 100) {
                    blinkCounter = 0;
                }
                if (blinkCounter % 3 == 0) {
                    g.setColor(0xffffff);
                } else {
                    g.setColor(0xffff00);
                }
                // Status 2 draws a connecting message and status 3 a failure with a prompt to
                // return. Status 1 goes on to decode the reply below.
                if (netStatus.status == 2) {
                    g.drawString("联网中，请稍候", 120, 160, Graphics.HCENTER | Graphics.TOP);
                } else if (netStatus.status == 3) {
                    g.drawString("连接失败", 120, 140, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("任意键返回", 120, 170, Graphics.HCENTER | Graphics.TOP);
                }
                if (netStatus.status == 1) {
                    int i;
                    if (netStatus.response != null) {
                        netStatus.response.toCharArray();
                        final String mes = netStatus.response;
                        mes.substring(10, mes.length());
                        //取最后一个'='之后的返回码
                        final String info = mes.substring(mes.lastIndexOf('=') + 1, mes.length()).trim();
                        i = 1;
                        for (byte b = 0; b < keys.length; b++) {
                            if (keys[b].equals(info)) {
                                if (b == 1 || b == 2) {
                                    activatedFree = true;
                                }
                                activationMessage = status[b];
                                i = 0;
                                break;
                            }
                        }
                        // Any code not found in keys falls back to the failure message.
                        if (i != 0) {
                            activationMessage = "激活失败";
                        }
                    }
                    final String lines[] = wrapText(activationMessage + "\n任意键返回", 210);
                    for (i = 0; i < lines.length; ++i) {
                        // The wrapped message is centred vertically in 18 px rows. Three lines
                        // start at y = (320 - 54) / 2 = 133.
                        g.drawString(lines[i], 120, (320 - lines.length * 18) / 2 + i * 18, Graphics.HCENTER | Graphics.TOP);
                    }
                }
                break;

            default:
        }
    }

    /**
     * Full-screen black pause screen that asks for any key to return; it is drawn in STATE_PAUSED.
     */
    public static void drawHint(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFffff);
        g.drawString("任意键返回", 85, 160, 0);
    }

    //按键值取绝对值后交给游戏线程处理
    public final void keyPressed(final int keyCode) {
        // Only the latest code is kept, so two presses between frames leave only the second to be
        // handled. Taking the absolute value turns negative device codes into the small positive
        // values 1..7 that run's switches test.
        this.keyCode = Math.abs(keyCode);

        // While a game reference is set, any key forces state back to that game, which also leaves
        // the pause screen. The order of checks makes tractor, then mahjong, win over Dou Dizhu.
        if (doudizhuCanvas != null) {
            state = STATE_DOUDIZHU;
        }
        if (mahjongContext != null) {
            state = STATE_MAHJONG;
        }
        if (tractorCanvas != null) {
            state = STATE_TRACTOR;
        }

        if (netStatus.status == 1 || netStatus.status == 3) {
            pendingExit = true;
        }

        keyPending = true;
    }

    /**
     * Each frame runs in this order: counters, a 70 ms deadline, at most one stored key, per-state
     * updates, a repaint, a network poll, then a spin until the deadline. A frame therefore takes
     * at least 70 ms.
     */
    public final void run() {
        long frameTime = 0L;
        while (running) {
            System.out.println("state=" + state);

            animTick = animTick > 0xFFFF ? 0 : (animTick + 1);

            // Set to -1 by the exit screen. The application is ended through Xiapp.exit and the
            // thread finishes.
            if (state == -1) {
                Xiapp.exit();
                return;
            }

            ++framesSinceShown;

            tickCounter++;
            if (tickCounter > 10000) {
                tickCounter = 0;
            }

            // The deadline is taken before the key and update work, so slow work eats into the 70
            // ms instead of adding to it.
            frameTime = System.currentTimeMillis() + 70;

            if (keyPending) {
                keyPending = false;
                int j;
                switch (state) {
                    case STATE_MENU:
                        switch (keyCode) {
                            // In the menu, codes 1 and 3 and keys 2 and 4 move back, and codes 2
                            // and 4 and keys 6 and 8 move forward. Codes 5 and 6 and key 5 open
                            // the entry.
                            case 1:
                            case 3:
                            case Canvas.KEY_NUM2:
                            case Canvas.KEY_NUM4:
                                menuIndex--;
                                if (menuIndex < 0) {
                                    menuIndex = 5;
                                }
                                break;

                            case 2:
                            case 4:
                            case Canvas.KEY_NUM6:
                            case Canvas.KEY_NUM8:
                                menuIndex++;
                                if (menuIndex > 5) {
                                    menuIndex = 0;
                                }
                                break;

                            case 5:
                            case 6:
                            case Canvas.KEY_NUM5:
                                // Menu entries in order: game select, the AppConfig link, sound,
                                // help, about and the exit question.
                                switch (menuIndex) {
                                    case 0:
                                        changeState(STATE_GAME_SELECT);
                                        break;
                                    case 1:
                                        Xiapp.app.openUrl(AppConfig.url);
                                        break;
                                    case 2:
                                        changeState(STATE_SOUND);
                                        break;
                                    case 3:
                                        changeState(STATE_HELP);
                                        break;
                                    case 4:
                                        changeState(STATE_ABOUT);
                                        break;
                                    case 5:
                                        changeState(STATE_EXIT_ASK);
                                        break;
                                }
                                break;
                        }
                        break;

                    case STATE_GAME_SELECT:
                        switch (keyCode) {
                            case 3:
                            case Canvas.KEY_NUM2:
                                optionIndex--;
                                if (optionIndex < 0) {
                                    optionIndex = 2;
                                }
                                break;

                            case 4:
                            case Canvas.KEY_NUM8:
                                optionIndex++;
                                if (optionIndex > 2) {
                                    optionIndex = 0;
                                }
                                break;

                            case 5:
                            case 6:
                            case Canvas.KEY_NUM5:
                                // A set save byte 1 diverts every game choice to the notice screen
                                // and its activation path.
                                if (saveData[1] == 1) {
                                    changeState(STATE_NOTIFY);
                                    break;
                                }
                                switch (optionIndex) {
                                    case 0:
                                        // Menu images are released before the game is built. state
                                        // is set directly, so changeState loads nothing, and the
                                        // new canvas becomes the current Displayable.
                                        releaseImages();
                                        state = STATE_DOUDIZHU;
                                        doudizhuCanvas = null;
                                        doudizhuCanvas = new GameCanvas();
                                        display.setCurrent(doudizhuCanvas);
                                        break;

                                    case 1:
                                        releaseImages();
                                        state = STATE_MAHJONG;
                                        mahjongContext = null;
                                        // Collects garbage before building the mahjong context,
                                        // then shows the static GameContext.screen once
                                        // construction returns.
                                        System.gc();
                                        mahjongContext = new GameContext();
                                        display.setCurrent(GameContext.screen);
                                        break;

                                    case 2:
                                        state = STATE_TRACTOR;
                                        releaseImages();
                                        tractorCanvas = null;
                                        tractorCanvas = new GameMidlet();
                                        display.setCurrent(tractorCanvas);
                                        break;
                                }
                                break;

                            case 7:
                                changeState(STATE_MENU);
                                break;
                        }
                        break;

                    case STATE_SOUND:
                        switch (keyCode) {
                            case 5:
                            case 6:
                            case Canvas.KEY_NUM5:
                                // Playback is started or stopped according to the old flag, and
                                // the flag is flipped afterwards, so each confirm toggles both
                                // together.
                                if (!soundOn) {
                                    if (music != null) {
                                        music.play();
                                    }
                                } else if (music != null) {
                                    music.stop();
                                }
                                soundOn = !soundOn;
                                break;
                            case 7:
                                changeState(STATE_MENU);
                                break;
                        }
                        break;

                    case STATE_HELP:
                        // Paging runs first with the same key, so key 2 or 6 also pages. The tab
                        // switch below rebuilds the text through showText and puts the page back
                        // to 1.
                        scrollPage(this.keyCode);
                        switch (keyCode) {
                            case 3:
                            case Canvas.KEY_NUM2:
                                helpIndex--;
                                if (helpIndex < 0) {
                                    helpIndex = 2;
                                }
                                showText(null, helpTexts[helpIndex], 20);
                                break;
                            case 4:
                            case Canvas.KEY_NUM6:
                                helpIndex++;
                                if (helpIndex > 2) {
                                    helpIndex = 0;
                                }
                                showText(null, helpTexts[helpIndex], 20);
                                break;
                            case 7:
                                changeState(STATE_MENU);
                                break;
                        }
                        break;

                    case STATE_ABOUT:
                        scrollPage(keyCode);
                        switch (keyCode) {
                            case 7:
                                changeState(STATE_MENU);
                                break;
                        }
                        break;

                    case STATE_MAHJONG:
                        GameContext.screen.keyPressed(keyCode);
                        break;

                    case STATE_DOUDIZHU:
                        doudizhuCanvas.keyPressed(keyCode);
                        break;

                    case STATE_TRACTOR:
                        tractorCanvas.keyPressed(keyCode);
                        break;

                    case STATE_PAUSED:
                        // Any positive code resumes the pause: music restarts if sound is on and
                        // the state saved by hideNotify comes back.
                        if (keyCode > 0) {
                            if (soundOn) {
                                music.play();
                            }
                            state = savedState;
                            savedState = 0;
                        }
                        break;

                    case STATE_EXIT_ASK:
                        j = keyCode;
                        // Confirm leads to the promotion screen, not straight to exit, and code 7
                        // returns to the menu.
                        if (j == 5 || j == Canvas.KEY_NUM5 || j == 6) {
                            state = STATE_EXIT;
                        }
                        j = keyCode;
                        if (j == 7 || j == -11) {
                            changeState(STATE_MENU);
                        }
                        break;

                    case STATE_EXIT:
                        j = keyCode;
                        // On the promotion screen, confirm opens the AppConfig link before
                        // requesting exit and code 7 exits without it. Both set -1 for the next
                        // frame.
                        if (j == 5 || j == Canvas.KEY_NUM5 || j == 6) {
                            Xiapp.app.openUrl(AppConfig.url);
                            state = -1;
                        }
                        j = keyCode;
                        if (j == 7 || j == -11) {
                            state = -1;
                        }
                        break;

                    case STATE_SOUND_ASK:
                        switch (keyCode) {
                            // Code 6 starts music and code 7 declines it; both go on to the
                            // splash. Every other key is ignored, so the prompt waits.
                            case 6:
                                if (null != music) {
                                    music.play();
                                }
                                soundOn = true;
                                changeState(STATE_SPLASH);
                                break;

                            case 7:
                                changeState(STATE_SPLASH);
                                break;
                        }
                        break;

                    case STATE_NOTIFY:
                        j = keyCode;
                        if (j == 7 || j == -11) {
                            changeState(STATE_GAME_SELECT);
                        }
                        // 53 is the character code of '5', the same value as KEY_NUM5, so all
                        // three are confirm keys that start activation.
                        if (j == 5 || j == 53 || j == 6) {
                            showActivation();
                        }
                        break;

                    case STATE_ENTER:
                        // Keys are ignored while the request is still pending. A free activation
                        // clears the block and persists it before the screen returns to game
                        // select.
                        if (netStatus.status != 1 && netStatus.status != 3) {
                            break;
                        }
                        if (activatedFree) {
                            saveData[0] = 1;
                            saveData[1] = 0;
                            launchMode = 0;
                            saveRecord();
                        }
                        if (pendingExit) {
                            changeState(STATE_GAME_SELECT);
                        }
                        break;
                }
            }

            if (state == STATE_SOUND_ASK) {
                ++soundAskFrames;
            }

            if (state == STATE_MENU) {
                // Clearing the game references each menu frame stops keyPressed from forcing a
                // game state and lets hideNotify pause this canvas itself.
                doudizhuCanvas = null;
                mahjongContext = null;
                tractorCanvas = null;
            }

            if (state == STATE_DOUDIZHU) {
                // With the block flag set, run returns here, which ends the frame loop and the
                // thread.
                if (saveData[1] == 1) {
                    return;
                }
                GameCanvas canvas = doudizhuCanvas;
                canvas.repaint();
                // While the screen's scrollOffset is negative, one logic step runs: update, then
                // handle the last key. lastKey is then overwritten with 0xFFFFFFF so the same
                // press is not handled again. Otherwise the frame goes to loadImages.
                if (canvas.screen.scrollOffset < 0) {
                    canvas.screen.update();
                    canvas.screen.handleKey(canvas.lastKey);
                    canvas.lastKey = 0xFFFFFFF;
                    canvas.screen.commitScene();
                } else {
                    canvas.screen.loadImages();
                }
                System.gc();
                canvas.serviceRepaints();
            } else if (state == STATE_TRACTOR) {
                if (saveData[1] == 1) {
                    return;
                }
                if (tractorCanvas != null) {
                    tractorCanvas.update();
                }
            } else if (state == STATE_MAHJONG) {
                if (saveData[1] == 1) {
                    return;
                }
                GameContext context = mahjongContext;
                if (context != null) {
                    // A mahjong frame updates the shared screen and then lets the round process
                    // its queued messages.
                    GameContext.screen.update();
                    context.round.processMessages();
                }
            }

            repaint();
            serviceRepaints();

            // While activation is active, the network state is refreshed every frame so paint can
            // show progress and the reply.
            if (NetStatus.active) {
                repaint();
                netStatus.refresh();
            }
            if (state == STATE_ENTER) {
                repaint();
            }

            // Yields instead of sleeping until the deadline, so the next frame starts as soon as
            // 70 ms have passed.
            while (frameTime > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
    }

    /**
     * Overwrites record 1 with the current two save bytes; the constructor made sure that record
     * exists. Failures are swallowed, and then only the in-memory flags change.
     */
    public static void saveRecord() {
        try {
            RecordStore st = RecordStore.openRecordStore("ST", true);
            st.setRecord(1, saveData, 0, saveData.length);
            st.closeRecordStore();
            return;
        } catch (Exception e) {
        }
    }

    /**
     * bgImage is loaded only when absent. The sheet is cut row-major into 72x20 cells, so a 144x60
     * sheet gives 2 x 3 = 6 icons, with icon 3 at x = 72, y = 20. When menu.png fails to load,
     * menuIcons becomes null.
     */
    public static void loadMenuImages() {
        if (bgImage == null) {
            bgImage = loadImage("/bg.png");
        }
        final Image menu = loadImage("/menu.png");

        menuArrow = loadImage("/menu_arrow.png");

        final int MENUICON_W = 72;
        final int MENUICON_H = 20;
        Image rects[] = null;
        if (!(menu == null)) {

            int columnCount = menu.getWidth() / MENUICON_W;
            int rowCount = menu.getHeight() / MENUICON_H;

            rects = new Image[columnCount * rowCount];

            for (int i = 0; i < columnCount * rowCount; i++) {
                int x = (i % columnCount) * MENUICON_W;
                int y = (i / columnCount) * MENUICON_H;
                rects[i] = Image.createImage(menu, x, y, MENUICON_W, MENUICON_H, Sprite.TRANS_NONE);
            }
        }
        menuIcons = rects;
    }

    /**
     * Resources for the target screen are loaded before state is assigned, so paint does not draw
     * a screen whose images or text are not ready. States without a case only get the assignment.
     */
    private void changeState(final byte newState) {
        switch (newState) {
            case STATE_SPLASH:
                splashFrame = 0;
                loadImage("/sp1.png");
                break;
            case STATE_MENU:
                loadMenuImages();
                break;
            case STATE_GAME_SELECT:
                releaseImages();
                frontImage = loadImage("/01.png");
                handImage = loadImage("/hand.png");
                System.gc();
                break;
            case STATE_HELP:
                helpIndex = 0;
                showText(null, helpTexts[0], 25);
                break;
            case STATE_ABOUT:
                showText("游戏关于", aboutText, 25);
                break;
        }
        state = newState;
    }

    /**
     * Drops the image references so they can be collected before a game or the select screen loads
     * its own images. The menuIcons array itself is kept and its slots are set to null.
     */
    private void releaseImages() {
        bgImage = null;
        for (int i = 0; i < menuIcons.length; ++i) {
            menuIcons[i] = null;
        }
        frontImage = null;
        menuArrow = null;
        handImage = null;
    }

    /**
     * Adds character widths and cuts a line when the total reaches maxW or a newline is met. After
     * a width cut the cut character starts the next line; after a newline the newline is skipped.
     * The appended "\n" flushes the last line, so "ab\ncd" gives "ab" and "cd" and an empty input
     * gives one empty line.
     */
    private static String[] wrapText(final String input, final int maxW) {
        int i = 0;
        int lineStart = 0;
        int lineWidth = 0;
        final String[] lines;
        final Vector<String> lineList = new Vector();
        final String text = input + "\n";
        for (i = 0; i < text.length(); i++) {
            lineWidth += font.charWidth(text.charAt(i));
            if (lineWidth >= maxW || text.charAt(i) == '\n') {
                lineList.addElement(new String(text.substring(lineStart, i)));
                lineStart = i;
                if (text.charAt(i) == '\n') {
                    ++lineStart;
                }
                lineWidth = 0;
            }
        }
        lines = new String[lineList.size()];
        for (i = 0; i < lineList.size(); ++i) {
            lines[i] = lineList.elementAt(i);
        }
        return lines;
    }

    /**
     * Returns null instead of throwing, so callers and drawImageSafe must allow for missing
     * images.
     */
    private static Image loadImage(final String fileName) {
        try {
            return Image.createImage(fileName);
        } catch (Exception e) {
            System.out.println("注意，请注意..." + fileName + "图片有问题");
            return null;
        }
    }

    /**
     * Skips null images with a log line so a missing resource does not stop painting.
     */
    private static void drawImageSafe(final Graphics g, final Image img, final int x, final int y, final int anchor) {
        if (img != null) {
            g.drawImage(img, x, y, anchor);
        } else {
            System.out.println("当前图片为空");
        }
    }

    /**
     * Resets paging, wraps the text to 240 minus margin, and rounds the page count up. 30 lines at
     * 14 per page give 2 full pages plus a remainder, so 3 pages. wrapText returns at least one
     * line, so there is always at least one page.
     */
    private void showText(final String title, final String text, final int margin) {
        wrappedHelp = null;
        helpTitle = null;
        pageCount = 0;
        pageIndex = 1;
        wrappedHelp = wrapText(text, 240 - margin);

        pageCount = wrappedHelp.length / linesPerPage;
        if (wrappedHelp.length % linesPerPage != 0) {
            pageCount++;
        }
        helpTitle = title;
    }

    private void drawHelpText(final Graphics g) {
        if (helpTitle != null) {
            g.drawString(helpTitle, 120, 0, Graphics.HCENTER | Graphics.TOP);
        }
        if (wrappedHelp != null) {
            for (int i = 0; i < linesPerPage; i++) {
                final int firstLine = (pageIndex - 1) * linesPerPage;
                if (i + firstLine >= wrappedHelp.length) {
                    break;
                }
                g.drawString(wrappedHelp[i + firstLine], 0, (rowHeight + 1) * i + 22, 0);
            }
        }
    }

    /**
     * Keeps pageIndex within 1..pageCount. Code 1 and key 2 move back a page, code 2 and key 6
     * move forward.
     */
    private void scrollPage(final int key) {
        switch (key) {
            case 1:
            case Canvas.KEY_NUM2:
                pageIndex--;
                if (pageIndex < 1) {
                    pageIndex = 1;
                }
                break;
            case 2:
            case Canvas.KEY_NUM6:
                pageIndex++;
                if (pageIndex > pageCount) {
                    pageIndex = pageCount;
                }
                break;
        }
    }

    /**
     * Restarts the frame count each time the canvas becomes visible, which hideNotify uses to
     * ignore an immediate hide.
     */
    public final void showNotify() {
        framesSinceShown = 0;
    }

    /**
     * Passes the hide to the active game if there is one. Otherwise it pauses once: savedState is
     * taken only when not already paused, so repeated hides keep the real screen to return to.
     */
    public final void hideNotify() {
        if (framesSinceShown < 1) {
            return;
        }

        if (doudizhuCanvas != null) {
            doudizhuCanvas.hideNotify();
            return;
        }
        if (mahjongContext != null) {
            GameContext.screen.hideNotify();
            return;
        }
        if (tractorCanvas != null) {
            tractorCanvas.hideNotify();
            return;
        }
        if (state != STATE_PAUSED) {
            savedState = state;
            state = STATE_PAUSED;

            if (music != null) {
                music.stop();
            }
            if (soundOn && music != null) {
                music.stop();
            }
        }
    }

    /**
     * Static so game code can return to the menu. It clears every game reference and sets state
     * directly, so no menu images are loaded here.
     */
    public static void toMenu() {
        framesSinceShown = 0;
        doudizhuCanvas = null;
        mahjongContext = null;
        tractorCanvas = null;
        state = STATE_MENU;
    }
}
