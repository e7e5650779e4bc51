/*
 * Runs the screen of a three-seat Doudizhu card game as a scene state machine. handleKey moves
 * play forward one step per call, update rotates the status-bar message, and render draws the
 * current scene. Scene changes go through requestScene, which only records pendingScene; they take
 * effect when commitScene copies it into the shared static sceneId and clears the message timers.
 * A round passes through dealing (12), bid setup (22), bidding (13), bid display (15), landlord
 * choice (16), bottom cards (7), play (14) and settlement (9), with pause (19) and pass
 * confirmation (21) as side scenes. Card state lives in a DoudizhuGame: a 20-slot cards array for
 * the local hand, where 0 is empty and a negative value marks a selected card, and 54-bit long
 * masks for hands, played and remaining cards. loadImages must run first, because it creates the
 * game and the sprite sheets that every drawing path uses.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All drawing assumes a fixed 240 by 320 canvas: clips are reset to that size, and centring uses
 * 240 and 320 directly.
 */
public final class CardGameScreen implements GameConfig {
    /**
     * Selects the row of positionX and positionY used to place avatars, the portrait and
     * highlights; the constructor sets it to 2.
     */
    private static int layoutIndex = 0;
    /**
     * Horizontal step in pixels between adjacent cards in the hand, in played piles and in the
     * remaining-card strip; the constructor sets it to 13.
     */
    private static int cardSpacing = 10;

    static {
        int[][] screenLayouts = {{60, 10}, {120, 15}, {180, 20}, {240, 25}};
    }

    /**
     * Multi-purpose counter whose meaning depends on the scene: the next deal position in 12, the
     * call count in 15 and the turn delay in 14.
     */
    private int stepCounter;
    private DoudizhuGame game;
    /**
     * Seat whose turn it is: 0 is the local player and 1 and 2 are the computer seats; nextTurn
     * advances it modulo 3.
     */
    private byte currentPlayer;

    /**
     * handleKey sets these when it refuses a play or a pass; update shows the matching message
     * once and then clears the flag.
     */
    private boolean cantPlay, cantPass;

    /**
     * Slot in game.cards under the cursor; render wraps it into 0 to handSizes[0] - 1 before the
     * next key arrives.
     */
    private int handCursor;  //手牌号
    /**
     * Text that drawStatusBar centres in the status bar; update writes most of it.
     */
    private String message;

    private static Font font;
    /**
     * Current scene, static and public so other code can read it; it changes through commitScene,
     * except in the hint scene, which writes it directly.
     */
    public static int sceneId;
    /**
     * Scene queued by requestScene; -1 means nothing is pending.
     */
    private int pendingScene = -1;
    /**
     * Ticks left before update moves to the next rotating message; it is set to 20 after each
     * message.
     */
    private int delayTicks;
    /**
     * Position in the rotating hint or bid messages; it wraps to 0 after the last one.
     */
    private int messageStep;
    private long ticks;
    /**
     * Selected pause-menu entry; settlement also uses it to pick the result image and its reveal
     * rate.
     */
    private int menuIndex;
    public int scrollOffset;
    private static Random random = new Random(System.currentTimeMillis());

    private Graphics graphics;
    private DigitSprite cardSheet;
    private DigitSprite numberSheet;
    private DigitSprite browSheet;

    private int highlightIndex;
    private int highlightTimer;

    private int buttonY;
    private int buttonHeight;
    private boolean showingResult;
    private PackLoader resources;
    private String[] menuItems = {"继续游戏", "退出游戏"};
    private Image cardBackImage;
    private Image cursorImage;
    private Image effectWave;
    private Image effectGlow;
    private Image effectBlast;
    private Image effectSpray;
    private Image textSlide;
    private Image textSlideAlt;
    private Image textBanner;
    private Image[] playerImages;
    /**
     * 0 while settlement shows this round's score changes and 1 once it shows totals; commitScene
     * resets it when entering scene 9.
     */
    private int roundPhase = 0;
    private static int startOffset = 202;
    private static int spareCounterA = 0;
    private static int spareCounterB = 0;
    private static int spareCounterC = 0;
    private Image callSelected;
    private Image callIcon;
    private int iconX;
    private int iconY;
    /**
     * Bid choice in the bidding scene: choices 0, 1 and 2 bid 1, 2 and 3 points, and choice 3 bids
     * 0.
     */
    private int selectedIndex;
    private int bestScore;
    /**
     * winCount and loseCount count rounds with a positive or negative local score change; their
     * sum drives resultType and the rounds-played line.
     */
    private int winCount = 0;
    private int loseCount = 0;
    private int budget = 999999;
    private static boolean highlightMessage = false;
    private int handOffsetY = 5;
    private int cursorLift = 0;
    private int timeoutTicks = 60;
    private boolean pendingFlag = false;
    private Image portrait;
    private Image handImage;
    /**
     * Size of one card tile in cardSheet, also used for row offsets in the hand layout.
     */
    private static int cellWidth;
    private static int cellHeight;
    /**
     * Active effect: -1 none, 0 the four-of-a-kind spray, 1 the banner for a play of more than
     * eight cards, 2 the win banner; drawAnimation sets it back to -1 when the effect ends.
     */
    private int animMode = -1;
    private int animFrame = 0;
    /**
     * Positions of the 20 spray sprites for mode 0, kept within 0..199 by 0..269.
     */
    private int[] particleX;
    private int[] particleY;
    /**
     * Rows are layouts chosen by layoutIndex and columns are seats 0, 1 and 2; with layout 2, seat
     * 0 sits at (104, 230), seat 1 at (5, 30) and seat 2 at (203, 30).
     */
    private static int[][] positionX = {{49, 5, 93}, {72, 5, 139}, {104, 5, 203}, {88, 5, 171}, {49, 5, 93}}; // 角色X坐标
    private static int[][] positionY = {{70, 5, 5}, {120, 25, 25}, {230, 30, 30}, {120, 25, 25}, {90, 5, 5}}; // 角色Y坐标
    /**
     * Counts frames of the result screen so its text can blink.
     */
    private long animTicks = 0L;
    /**
     * Caption shown on the settlement image: 0 is the score hint, and 1 to 4 all show the same
     * bonus caption.
     */
    private int resultType = 0;
    private Image resultImage;
    private int spareValue = 0;

    /**
     * Returns 1 when high is 1; otherwise it takes the absolute value of a random int and maps it
     * by remainder plus one, so high 4 yields 1, 2, 3 or 4. nextTurn uses it to pick a highlight
     * tile.
     */
    public static int randomInRange(int low, int high) {
        if (1 == high) return 1;
        int i = Math.abs(random.nextInt());
        return i % (high - 1 + 1) + 1;
    }

    public static int nextRandom() {
        return random.nextInt();
    }

    /**
     * Fixes the card-sheet layout (18 by 33 cells, spacing 13, layout 2) and places the soft-key
     * bar one font height plus 6 above the bottom edge; no scene is current until loadImages
     * queues one.
     */
    public CardGameScreen() {
        int[] tempColors = {0xff0000, 0xff00, 0xff};
        handOffsetY = 0;
        cursorLift = 5;
        message = "";
        (font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)).getHeight();
        pendingScene = -1;
        // Every image on this screen comes from this resource pack.
        resources = new PackLoader("/co.pak", true);
        // buttonY and buttonHeight frame the soft-key panel that drawPanel draws in the result,
        // quit, pass and game-over scenes.
        buttonY = 320 - font.getHeight() - 6;
        buttonHeight = font.getHeight() + 4;
        sceneId = -1;
        layoutIndex = 2;
        cellWidth = 18;
        cellHeight = 33;
        cardSpacing = 13;
    }

    /**
     * Loads the sheets and portraits, creates a fresh game, clears turn and message state and
     * starts the first round; the card back and number sheet are kept across calls, while the
     * other images are reloaded each time.
     */
    public final void loadImages() {
        if (cardBackImage == null) {
            cardBackImage = resources.loadImage("/cardBack.png");
        }
        resources.loadImage("/ad.png");
        resources.loadImage("/adr.png");
        if (numberSheet == null) {
            // Digit sheet cut into 7 by 10 cells, used for the seat card counts.
            numberSheet = new DigitSprite(resources.loadImage("/num.png"), 7, 10);
        }
        browSheet = new DigitSprite(resources.loadImage("/brow.png"), 19, 19);
        // Card tiles use the same cellWidth and cellHeight that drawHand and render use to place
        // rows.
        cardSheet = new DigitSprite(resources.loadImage("/card_240.png"), cellWidth, cellHeight);
        callSelected = resources.loadImage("/call1.png");
        callIcon = resources.loadImage("/call2.png");
        portrait = resources.loadImage("/boss.png");
        resources.loadImage("/keep.png");
        cursorImage = resources.loadImage("/adu.png");
        handImage = resources.loadImage("/hand.png");
        // Only slots 0 to 3 are filled; drawTable reads slots 0 to 2.
        playerImages = new Image[6];
        for (int index = 0; index < 4; index++) {
            playerImages[index] = resources.loadImage("/" + index + "a.png");
        }
        game = new DoudizhuGame();
        handCursor = 0;
        currentPlayer = 0;
        delayTicks = 0;
        messageStep = 0;
        cantPlay = false;
        cantPass = false;
        DoudizhuGame.gameMode = 0;
        // resetRound deals the cards and queues scene 12, so the first commitScene enters dealing.
        resetRound();
        scrollOffset = -100;
    }

    /**
     * Called per tick to refresh the status message; it never changes cards. During bidding it
     * also announces the computer seats' bids and ends bidding early on a bid of 3, and delayTicks
     * holds each message for 20 ticks.
     */
    public final void update() {
        ticks++;
        switch (sceneId) {
            case 9: {  //本轮结算
                message = "三家分数:" + DoudizhuGame.scores[0] + " " + DoudizhuGame.scores[1] + " " + DoudizhuGame.scores[2] + "下一轮..";
                break;
            }
            case 12: {  //发牌
                message = "发牌中...";
                return;
            }
            case 13: {  //叫分
                // When a computer seat bids first, its bids are announced one every 20 ticks
                // before the local prompt; when seat 0 bids first, the prompt shows at once.
                if (game.firstBidder != 0) {
                    if (delayTicks != 0) {
                        delayTicks--;
                        break;
                    }
                    messageStep++;
                    switch (messageStep) {
                        // The next seat's bid is announced only when that seat bid first;
                        // otherwise step 1 just waits.
                        case 1: {
                            if (game.firstBidder == 1) {
                                message = "下家给" + game.bids[1] + "分";
                                // A bid of 3 wins outright: the landlord is set and landlord
                                // choice is queued without waiting for seat 0.
                                if (game.bids[1] == 3) {
                                    requestScene(16);
                                    game.landlord = 1;
                                }
                            }
                            break;
                        }
                        case 2: {
                            message = "上家给" + game.bids[2] + "分";
                            if (game.bids[2] == 3) {
                                requestScene(16);
                                game.landlord = 2;
                            }
                            break;
                        }
                        case 3: {
                            message = "请选择分数";
                            // Resetting to 0 repeats the announcements for as long as seat 0 has
                            // not chosen a bid.
                            messageStep = 0;
                            break;
                        }
                    }
                    delayTicks = 20;
                    break;
                } else {
                    message = "请选择分数";
                    return;
                }
            }
            case 14: {  //出牌
                // On the local turn, refusal messages take priority over the rotating key hints,
                // and each message holds for 20 ticks.
                if (currentPlayer == 0) {
                    if (delayTicks != 0) {
                        delayTicks--;
                        break;
                    }
                    // A refused play is shown once, and the hints then restart from step 1.
                    if (cantPlay) {
                        message = "不能出此牌";
                        delayTicks = 20;
                        messageStep = 0;
                        cantPlay = false;
                        break;
                    }
                    if (cantPass) {
                        message = "现在不能pass";
                        delayTicks = 20;
                        messageStep = 0;
                        cantPass = false;
                        break;
                    }
                    messageStep++;
                    // The hint list depends on whether any card is selected: with none it shows
                    // the pass key, and with some it shows the cancel and play keys.
                    if (!game.hasFlaggedCard()) {
                        switch (messageStep) {
                            case 1: {
                                message = "该你出牌了";
                                break;
                            }
                            case 2: {
                                message = "5键过牌";
                                break;
                            }
                            case 3: {
                                message = "2键选择牌";
                                break;
                            }
                            case 4: {
                                message = "4/6键移动";
                                break;
                            }
                            case 5: {
                                message = "左软键菜单";
                                messageStep = 0;
                                break;
                            }
                        }
                    } else {
                        switch (messageStep) {
                            case 1: {
                                message = "该你出牌了";
                                break;
                            }
                            case 2: {
                                message = "2键选择牌";
                                break;
                            }
                            case 3: {
                                message = "8键取消牌";
                                break;
                            }
                            case 4: {
                                message = "4/6键移动";
                                break;
                            }
                            case 5: {
                                message = "5键出牌";
                                break;
                            }
                            case 6: {
                                message = "左软键菜单";
                                messageStep = 0;
                                break;
                            }
                        }
                    }
                    delayTicks = 20;
                    break;
                } else {
                    // During a computer turn the hint cycle is reset, so the local turn starts
                    // from its first message.
                    message = "请稍候...";
                    delayTicks = 0;
                    messageStep = 0;
                    return;
                }
            }
            case 15: {  //显示三家给分
                // Shows all three bids while handleKey counts down scene 15.
                message = "三家给分:" + game.bids[0] + " " + game.bids[1] + " " + game.bids[2];
                return;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Applies the scene queued by requestScene; until this runs, sceneId keeps its old value.
     * Entering any scene restarts update's message cycle.
     */
    public final void commitScene() {
        if (pendingScene < 0) return;
        // This local copy shadows the static field; the assignment below is what publishes the new
        // scene.
        int sceneId = pendingScene;
        CardGameScreen.sceneId = sceneId;
        pendingScene = -1;
        delayTicks = 0;
        messageStep = 0;
        switch (sceneId) {
            case 9: {
                // Settlement always opens on its per-round page.
                roundPhase = 0;
                break;
            }
            case 19: {
                // The pause menu opens on its first entry.
                menuIndex = 0;
                return;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Queues a scene for commitScene. Queuing settlement hides any result image still on screen.
     * Queuing bidding loads the seven effect images, if not already loaded; drawAnimation draws
     * six of them across its three modes.
     */
    private void requestScene(int sceneId) {
        pendingScene = sceneId;
        if (9 == sceneId) {
            showingResult = false;
        }
        if (13 == sceneId) {
            if (effectWave == null) {
                effectWave = resources.loadImage("/ef1.png");
            }
            if (effectGlow == null) {
                effectGlow = resources.loadImage("/ef2.png");
            }
            if (effectBlast == null) {
                effectBlast = resources.loadImage("/ef3.png");
            }
            if (effectSpray == null) {
                effectSpray = resources.loadImage("/ef4.png");
            }
            if (textSlide == null) {
                textSlide = resources.loadImage("/et1.png");
            }
            if (textSlideAlt == null) {
                textSlideAlt = resources.loadImage("/et2.png");
            }
            if (textBanner == null) {
                textBanner = resources.loadImage("/et3.png");
            }
            System.gc();
        }
    }

    /**
     * Leaves the game for the main menu; in launch mode 2 it first sets save slot 1 and writes the
     * record.
     */
    private static void returnToMenu() {
        if (MainCanvas.launchMode == 2) {
            MainCanvas.saveData[1] = 1;
            MainCanvas.saveRecord();
        }
        MainCanvas.toMenu();
        MainCanvas.loadMenuImages();
        Xiapp.display.setCurrent(Xiapp.screen);
    }

    /**
     * Advances the current scene by one key code. Dealing, bid display, landlord choice and
     * computer turns ignore the key and move one step per call, so their pace follows how often
     * this is called. The code is taken as an absolute value, so the small codes 1 to 7 and the
     * Canvas number keys share one switch.
     */
    public final void handleKey(int keyCode) {
        int key = Math.abs(keyCode);
        switch (sceneId) {
            case 7: {  //地主确定，开始出牌
                // The landlord receives the bottom cards before play starts and leads the first
                // turn.
                game.giveBottomToLandlord();
                requestScene(14);
                currentPlayer = game.landlord;
                stepCounter = 0;
                return;
            }
            case 9: {  //本轮结算
                // While the result image is up, only codes 5, 6 and 7 close it; other keys are
                // ignored.
                if (showingResult) {
                    if (key != 7 && key != 5 && key != 6) {
                        break;
                    }
                    showingResult = false;
                    return;
                }
                switch (key) {
                    case 2:
                    case Canvas.KEY_NUM0: {
                        return;
                    }
                    case 5:
                    case 6:
                    case Canvas.KEY_NUM5: {
                        // The first confirm on the per-round page records a win or loss, starts
                        // the win banner on a positive change and opens the result image; the next
                        // confirm, on the totals page, deals a new round.
                        if (roundPhase == 0) {
                            if (game.scoreDeltas[0] > 0) {
                                startAnimation(2);
                                winCount++;
                            } else if (game.scoreDeltas[0] < 0) {
                                loseCount++;
                            }
                            roundPhase = 1;
                            // The result image file number is menuIndex + 1.
                            resultImage = resources.loadImage("/m" + (menuIndex + 1) + ".png");
                            showingResult = true;
                            // Counts wins and losses so far, including this round; a round with no
                            // score change is not counted.
                            int playedRounds = winCount + loseCount;
                            // Caption by rounds counted: 1 gives 0, 2 gives 2, 3 gives 1, 4 gives
                            // 3, 5 to 20 give 3 only when the random test hits, and 21 gives 3;
                            // any other case falls through to the fallback below.
                            resultType = -1;
                            if (playedRounds == 1) {
                                resultType = 0;
                            } else if (playedRounds == 2) {
                                resultType = 2;
                                budget++;
                            } else if (playedRounds == 3) {
                                resultType = 1;
                            } else if (playedRounds == 4) {
                                resultType = 3;
                            } else if (playedRounds < 21) {
                                if (random.nextInt() % 2 == 1) {
                                    resultType = 3;
                                }
                            } else if (playedRounds == 21) {
                                resultType = 3;
                            }
                            // Fallback: a remainder of 2 from one random int gives caption 2;
                            // otherwise a remainder of 3 from a second draw sets bombCount to 7
                            // and gives caption 4; anything else gives caption 0.
                            if (resultType == -1) {
                                if (random.nextInt() % 20 == 2) {
                                    resultType = 2;
                                    budget++;
                                } else if (random.nextInt() % 20 == 3) {
                                    DoudizhuGame.bombCount = 7;
                                    resultType = 4;
                                }
                                if (resultType == -1) {
                                    resultType = 0;
                                }
                            }
                            return;
                        }
                        // Second confirm: resetRound clears the game and queues dealing, and
                        // roundPhase returns to the per-round page.
                        resetRound();
                        roundPhase = 0;
                        return;
                    }
                    case 7: {
                        // Key 7 returns to the main menu only from the totals page.
                        if (roundPhase != 0) {
                            returnToMenu();
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 11: {
                // Releases the game and the card sheet; loadImages must run again before any scene
                // that draws or plays.
                game = null;
                cardSheet = null;
                return;
            }
            case 12: {  //发牌
                // Dealing reveals one card per call: the slot at order[stepCounter] takes its
                // value from lastCards, for 20 calls (stepCounter 0 to 19), and then bid setup is
                // queued.
                if (stepCounter <= 19) {
                    game.cards[game.order[stepCounter]] = game.lastCards[game.order[stepCounter]];
                    stepCounter++;
                    break;
                }
                requestScene(22);
                stepCounter = 0;
                return;
            }
            case 13: {  //叫分
                switch (key) {
                    case 3:
                    case Canvas.KEY_NUM4: {
                        // The bid selection wraps between 0 and 3 in both directions.
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            selectedIndex = 3;
                            return;
                        }
                        break;
                    }
                    case 4:
                    case Canvas.KEY_NUM6: {
                        selectedIndex++;
                        if (selectedIndex > 3) {
                            selectedIndex = 0;
                            return;
                        }
                        break;
                    }
                    case 5:
                    case Canvas.KEY_NUM5: {
                        // Only a bid of 3 points skips the bid display and goes straight to
                        // landlord choice.
                        if (selectedIndex == 0) {
                            game.bids[0] = 1;
                            requestScene(15);
                            return;
                        }
                        if (selectedIndex == 1) {
                            game.bids[0] = 2;
                            requestScene(15);
                            return;
                        }
                        if (selectedIndex == 2) {
                            game.bids[0] = 3;
                            requestScene(16);
                            return;
                        }
                        if (selectedIndex == 3) {
                            game.bids[0] = 0;
                            requestScene(15);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 14: {  //出牌
                // Computer turn: the first call plays, the next calls count down from 10, and when
                // the count reaches 0 the turn passes on, giving a visible pause.
                if (currentPlayer != 0) {
                    if (stepCounter == 0) {
                        game.playTurn(currentPlayer);
                        // An empty played mask means the seat passed, shown with highlight 0.
                        if (game.played[currentPlayer] == 0L) {
                            setHighlight(0);
                        }
                        stepCounter = 10;
                        break;
                    }
                    stepCounter--;
                    if (stepCounter == 0) {
                        nextTurn();
                        break;
                    }
                } else if (stepCounter == 0) {
                    // The local play mask is cleared before each key, so a refused or unfinished
                    // selection leaves no played cards on screen.
                    game.played[0] = 0L;
                    switch (key) {
                        case 1:
                        case Canvas.KEY_NUM2: {  //选牌
                            // Selecting flags only a non-negative slot; flagged cards stay
                            // negative, so drawCardRange draws them 5 pixels higher.
                            if (game.cards[handCursor] >= 0) {
                                game.cards[handCursor] = DoudizhuGame.setFlag(game.cards[handCursor]);
                                return;
                            }
                            break;
                        }
                        case 2:
                        case Canvas.KEY_NUM8: {  //取消选牌
                            if (game.cards[handCursor] < 0) {
                                game.cards[handCursor] = DoudizhuGame.clearFlag(game.cards[handCursor]);
                                return;
                            }
                            break;
                        }
                        case 3:
                        case Canvas.KEY_NUM4: {  //左移
                            // No bounds check is needed here, because render wraps handCursor into
                            // the hand before drawing the cursor.
                            handCursor--;
                            return;
                        }
                        case 4:
                        case Canvas.KEY_NUM6: {  //右移
                            handCursor++;
                            return;
                        }
                        case 5:
                        case Canvas.KEY_NUM5: {  //确定/出牌
                            // decodeHand builds played[0] from the flagged cards; an empty result
                            // is treated as a pass request.
                            game.decodeHand();
                            if (game.played[0] != 0L) {
                                // An accepted play clears every selected slot to 0, checks the
                                // mask for effects, removes the cards from the hand mask and
                                // recounts the hand and play sizes.
                                if (game.canBeat()) {
                                    for (int index = 0; index < 20; ++index) {
                                        if (game.cards[index] < 0) {
                                            game.cards[index] = 0;
                                        }
                                    }
                                    // Collects the indices of set bits in ascending order;
                                    // cardValues has room for 25 entries.
                                    int[] cardValues = new int[25];
                                    int cardCount = 0;
                                    for (int index = 0; index < 54; ++index) {
                                        if ((game.played[0] >> index & 1L) == 1L) {
                                            cardValues[cardCount] = index;
                                            cardCount++;
                                        }
                                    }
                                    // Four cards whose bit indices give the same value divided by
                                    // 4 share one rank: bits 12, 13, 14 and 15 all give 3, so
                                    // count reaches 4 and the spray effect starts.
                                    if (cardCount == 4) {
                                        int count = 0;
                                        for (int index = 0; index < 4; index++) {
                                            if (cardValues[index] / 4 == cardValues[0] / 4) {
                                                count++;
                                            }
                                        }
                                        if (count == 4) {
                                            startAnimation(0);
                                        }
                                    }
                                    if (cardCount > 8) {
                                        startAnimation(1);
                                    }
                                    game.removeZeroCards();
                                    game.hands[0] -= game.played[0];
                                    // stepCounter becomes 1, which sends the following calls down
                                    // the delay branch below until it reaches 12.
                                    stepCounter++;
                                    byte handCount = 0;
                                    byte playCount = 0;
                                    // Recounts set bits for seat 0 (currentPlayer is 0 on this
                                    // path), so drawTable, drawSeat and the cursor wrap see the
                                    // new sizes.
                                    for (byte bit = 0; bit < 54; bit++) {
                                        if ((game.hands[currentPlayer] >> bit & 1L) > 0L) {
                                            handCount++;
                                        }
                                        if ((game.played[currentPlayer] >> bit & 1L) > 0L) {
                                            playCount++;
                                        }
                                    }
                                    game.handSizes[0] = handCount;
                                    game.playCounts[0] = playCount;
                                    return;
                                }
                                // Refused play: update shows the refusal at once because
                                // delayTicks is 0, and the selected cards stay flagged.
                                cantPlay = true;
                                delayTicks = 0;
                                game.played[0] = 0L;
                                return;
                            } else {
                                // The local landlord cannot pass while still holding all 20 cards.
                                if (game.landlord == 0 && game.handSizes[0] == 20) {
                                    cantPass = true;
                                    delayTicks = 0;
                                    game.played[0] = 0L;
                                    return;
                                }
                                // isPassed decides whether a pass is refused here; otherwise pass
                                // confirmation is queued.
                                if (game.isPassed()) {
                                    cantPass = true;
                                    delayTicks = 0;
                                    game.played[0] = 0L;
                                    return;
                                } else {
                                    requestScene(21);
                                    return;
                                }
                            }
                        }
                        // Code 6 opens the pause menu.
                        case 6: {
                            requestScene(19);
                            return;
                        }
                        default: {
                            return;
                        }
                    }
                } else {
                    // After a local play or a confirmed pass, stepCounter counts from 1 to 12
                    // before the turn passes on; it is then reset for the next seat.
                    stepCounter++;
                    if (stepCounter == 12) {
                        nextTurn();
                        stepCounter = 0;
                    }
                }
                return;
            }
            case 15: {  //显示三家给分
                // The bids stay on screen for 10 calls before landlord choice.
                if (stepCounter == 10) {
                    requestScene(16);
                    stepCounter = 0;
                    delayTicks = 0;
                    messageStep = 0;
                    return;
                }
                stepCounter++;
                return;
            }
            case 16: {  //确定地主
                // If no bid made a landlord, pickStartPlayer gets one chance; if the landlord is
                // still -1, the round goes to settlement without play.
                if (game.landlord == -1) game.pickStartPlayer();
                if (game.landlord == -1) {
                    requestScene(9);
                    stepCounter = 0;
                    return;
                }
                requestScene(7);
                stepCounter = 0;
                return;
            }
            case 19: {  //暂停菜单
                switch (key) {
                    case 1:
                    case Canvas.KEY_NUM2: {
                        // The menu selection wraps at both ends of menuItems.
                        menuIndex--;
                        if (menuIndex < 0) {
                            menuIndex = menuItems.length - 1;
                            return;
                        }
                        break;
                    }
                    case 2:
                    case Canvas.KEY_NUM8: {
                        menuIndex++;
                        if (menuIndex >= menuItems.length) {
                            menuIndex = 0;
                        }
                        break;
                    }
                    case 5:
                    case 6:
                    case Canvas.KEY_NUM5: {
                        // Entry 0 resumes play, and entry 1 leaves for the main menu.
                        switch (menuIndex) {
                            case 0: {
                                requestScene(14);
                                return;
                            }
                            case 1: {
                                returnToMenu();
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        return;
                    }
                    // Code 7 also resumes play.
                    case 7: {
                        requestScene(14);
                        return;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 21: {  //确认过牌
                switch (key) {
                    case 5:
                    case 6:
                    case Canvas.KEY_NUM5: {
                        // Confirmed pass: returns to play, shows highlight 0 and starts the
                        // post-turn delay by raising stepCounter to 1.
                        requestScene(14);
                        setHighlight(0);
                        stepCounter++;
                        return;
                    }
                    case 7: {
                        // Cancel returns to play with the selection and stepCounter unchanged.
                        requestScene(14);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 22: {  //开始叫分
                // The computer bids are set up before bidding starts, so update can announce them.
                game.rollBids();
                requestScene(13);
                return;
            }
            case 102: {  //提示
                // Any key code other than 268435455 leaves the hint, resumes the music when sound
                // is on and restores the scene saved in GameCanvas.savedState directly, without
                // going through pendingScene.
                if (key != 268435455) {
                    if (MainCanvas.soundOn) {
                        MainCanvas.music.play();
                    }
                    sceneId = GameCanvas.savedState;
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Draws the width by height region at (srcX, srcY) of the image at (dstX, dstY) by clipping to
     * the destination and shifting the whole image so the region lines up; srcX 36 with dstX 10
     * draws the image at x -26. Afterwards the clip is reset to the full 240 by 320 screen.
     */
    public static void drawImageCropped(Graphics graphics, Image image, int dstX, int dstY, int srcX, int srcY, int width, int height) {
        graphics.setClip(dstX, dstY, width, height);
        graphics.drawImage(image, dstX - srcX, dstY - srcY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Fills a rectangle and frames it with an outer and an inner one-pixel border in two colours.
     */
    private static void drawPanel(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(0x00BE3BB3);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(0x00771E70);
        graphics.drawRect(x, y, width - 1, height - 1);
        graphics.setColor(0x00F078E6);
        graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
    }

    /**
     * Restarts the frame count for the chosen effect; only mode 0 needs setup, which seeds 20
     * particle positions within 0..199 by 0..269.
     */
    private void startAnimation(int mode) {
        animMode = mode;
        animFrame = 0;
        switch (mode) {
            case 0: {
                particleX = new int[20];
                particleY = new int[20];
                for (int i = 0; i < 20; ++i) {
                    particleX[i] = Math.abs(random.nextInt()) % 200;
                    particleY[i] = Math.abs(random.nextInt()) % 270;
                }
            }
        }
    }

    /**
     * Called every frame; it advances animFrame even when no effect is active, so each effect
     * lasts a fixed number of frames from its start. It resets the clip to the full screen first,
     * because earlier drawing may have left a narrow clip.
     */
    private void drawAnimation(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        animFrame++;
        switch (animMode) {
            case 0: {
                for (int i = 0; i < particleX.length; i++) {
                    int px = particleX[i];
                    int py = particleY[i];
                    // The spray sheet is read as 37 by 26 cells in rows of sheetWidth / 37, and
                    // frame cycles 0 to 6; with a sheet 111 pixels wide, frame 4 is column 1 of
                    // row 1.
                    int frame = animFrame % 7;
                    int h = 26;
                    int w = 37;
                    drawRegionRotated(graphics, effectSpray, frame % (effectSpray.getWidth() / w) * w, frame / (effectSpray.getWidth() / w) * h, w, h, 0, px, py);
                }
                // The spray ends after 20 frames, and the particles jump to new random spots on
                // frames 6 and 13.
                if (animFrame >= 20) {
                    animMode = -1;
                }
                if (animFrame % 7 == 6) {
                    for (int j = 0; j < 20; j++) {
                        particleX[j] = Math.abs(random.nextInt()) % 200;
                        particleY[j] = Math.abs(random.nextInt()) % 270;
                    }
                }
                // The text slides left 16 pixels per frame from the right edge; frame 5 puts it at
                // x 160.
                graphics.drawImage(textSlide, 240 - (animFrame << 4), 135, 0);
                return;
            }
            case 1: {
                // The blast and its text slide together at 16 pixels per frame, with the text 80
                // pixels behind; the effect ends after 30 frames.
                graphics.drawImage(effectBlast, 240 - (animFrame << 4), 115, 0);
                graphics.drawImage(textSlideAlt, 240 - (animFrame << 4) + 80, 135, 0);
                if (animFrame >= 30) {
                    animMode = -1;
                    return;
                }
                break;
            }
            case 2: {
                // The wave rises 21 pixels per frame from the bottom, centred horizontally, with
                // the banner 45 pixels above it; frame 10 puts the wave at y 110, and the effect
                // ends after 20 frames.
                graphics.drawImage(effectWave, (240 - effectWave.getWidth()) / 2, 320 - 21 * animFrame, 0);
                graphics.drawImage(textBanner, (240 - textBanner.getWidth()) / 2, 320 - 21 * animFrame - 45, 0);
                if (animFrame >= 20) {
                    animMode = -1;
                }
                break;
            }
        }
    }

    /**
     * Draws the current scene and then the active effect. The settlement result view calls
     * drawAnimation itself and returns early, so the effect still advances only once per frame.
     * The first Graphics passed in is kept in this.graphics.
     */
    public final void render(Graphics graphics) {
        if (this.graphics == null) {
            this.graphics = graphics;
        }
        graphics.setFont(font);
        switch (sceneId) {
            case 9: {
                drawTable(graphics); //绘制场景
                if (showingResult) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    // The result image is covered with black from y 160 + revealSteps * step
                    // downward, so a higher total uncovers more of it. With menuIndex 0 and a
                    // total of 55, revealSteps is 5 and step is 10, so the cover starts at y 210;
                    // a larger menuIndex reveals less per step and needs more points per step.
                    int step = 10 - menuIndex * 3;
                    int revealSteps = DoudizhuGame.scores[0] / (10 + menuIndex * 10);
                    int startX = (240 - resultImage.getWidth()) / 2;
                    int startY = (320 - resultImage.getHeight()) / 2;
                    graphics.drawImage(resultImage, startX, startY, 0);
                    graphics.fillRect(startX, 160 + revealSteps * step, 240, 160);
                    graphics.setColor(0xffff00);
                    graphics.drawRect(1, 160 + revealSteps * step, 238, 160);
                    animTicks++;
                    switch (resultType) {
                        case 0: {
                            // Caption 0 blinks: it shows for 30 of every 60 frames.
                            if (animTicks % 60L < 30L) {
                                // 240 - width >> 1 centres the text, because subtraction binds
                                // tighter than the shift.
                                graphics.drawString("总分越多，能看", 240 - font.stringWidth("总分越多，能看") >> 1, 160 + revealSteps * step + 5, 0);
                                graphics.drawString("见的地方越多！", 240 - font.stringWidth("见的地方越多！") >> 1, 160 + revealSteps * step + font.getHeight() + 10, 0);
                                graphics.drawString("您的总分:" + DoudizhuGame.scores[0], 240 - font.stringWidth("您的总分:" + DoudizhuGame.scores[0]) >> 1, 160 + revealSteps * step + ((font.getHeight() + 5) << 1) + 5, 0);
                            }
                            drawAnimation(graphics);
                            return;
                        }
                        case 1:
                        case 2:
                        case 3:
                        case 4: {
                            graphics.setColor(0xffff00);
                            graphics.drawString("发啦！发啦！", 240 - font.stringWidth("发啦！发啦！") >> 1, 160 + revealSteps * step + 5, 0);
                            graphics.drawString("财神将看上你了", 240 - font.stringWidth("财神将看上你了") >> 1, 160 + revealSteps * step + font.getHeight() + 10, 0);
                            drawAnimation(graphics);
                            return;
                        }
                        default: {
                            drawAnimation(graphics);
                            return;
                        }
                    }
                } else {
                    // The panel height fits four plain lines, plus three lines at 1.1 times the
                    // font height, plus 6 pixels.
                    drawPanel(graphics, 60, 10, 120, (font.getHeight() << 2) + font.getHeight() * 11 / 10 * 3 + 6);
                    String title = null;
                    // The title compares the landlord with the seat whose turn ended the round;
                    // nextTurn enters settlement without advancing currentPlayer, so that is the
                    // seat that emptied its hand.
                    if (currentPlayer == game.landlord) {
                        title = "地主胜利";
                    } else {
                        title = "地主失败";
                    }
                    graphics.setColor(0xffff00);
                    graphics.drawString(title, 240 - font.stringWidth(title) >> 1, 10 + 3, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(0xffffff);
                    graphics.drawLine(70, 10 + 3 + font.getHeight() + 1, 170, 10 + 3 + font.getHeight() + 1);
                    if (roundPhase == 0) {
                        int lineY = 10 + 3 + font.getHeight() * 11 / 10;
                        String info = "本家 本轮" + game.scoreDeltas[0] + "分";
                        graphics.drawString(info, 240 - font.stringWidth(info) >> 1, lineY, Graphics.TOP | Graphics.LEFT);
                        lineY = lineY + font.getHeight() * 11 / 10;
                        info = "下家 本轮" + game.scoreDeltas[1] + "分";
                        graphics.drawString(info, 240 - font.stringWidth(info) >> 1, lineY, Graphics.TOP | Graphics.LEFT);
                        lineY = lineY + font.getHeight() * 11 / 10;
                        info = "上家 本轮" + game.scoreDeltas[2] + "分";
                        graphics.drawString(info, 240 - font.stringWidth(info) >> 1, lineY, Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(0xffff00);
                        lineY += font.getHeight() * 11 / 10 + 5;
                        // The count adds 1 for the current round, because winCount and loseCount
                        // are updated only on the next key.
                        info = "已玩:" + (winCount + loseCount + 1) + "局";
                        graphics.drawString(info, 240 - font.stringWidth(info) >> 1, lineY, Graphics.TOP | Graphics.LEFT);
                        drawPanel(graphics, 0, buttonY, 240, buttonHeight);
                        drawSoftKeys(graphics, "下一页", "", 0xffffff);
                    } else {
                        int lineY = 10 + 3 + font.getHeight() * 11 / 10;
                        String info = "本家 总" + DoudizhuGame.scores[0] + "分";
                        graphics.drawString(info, 240 - font.stringWidth(info) >> 1, lineY, Graphics.TOP | Graphics.LEFT);
                        lineY = lineY + font.getHeight() * 11 / 10;
                        info = "下家 总" + DoudizhuGame.scores[1] + "分";
                        graphics.drawString(info, 240 - font.stringWidth(info) >> 1, lineY, Graphics.TOP | Graphics.LEFT);
                        lineY = lineY + font.getHeight() * 11 / 10;
                        info = "上家 总" + DoudizhuGame.scores[2] + "分";
                        graphics.drawString(info, 240 - font.stringWidth(info) >> 1, lineY, Graphics.TOP | Graphics.LEFT);
                        drawPanel(graphics, 0, buttonY, 240, buttonHeight);
                        drawSoftKeys(graphics, "继续", "返回主菜单", 0xffffff);
                    }
                    // bestScore keeps the highest local total seen on the settlement page.
                    if (DoudizhuGame.scores[0] > bestScore) {
                        bestScore = DoudizhuGame.scores[0];
                    }
                }
                break;
            }
            case 12: {
                drawTable(graphics);
                drawHand(graphics);
                drawStatusBar(graphics);
                break;
            }
            case 13: {
                drawTable(graphics);
                drawHand(graphics);
                drawStatusBar(graphics);
                // Centres four icon widths around x 120 and places the row at y 160; the highlight
                // box moves 26 pixels per choice.
                iconX = 120 - (callIcon.getWidth() << 2) / 2;
                iconY = 160;
                graphics.setColor(0xffff00);
                graphics.drawRoundRect(iconX - 1 + selectedIndex * 26, iconY - 4, 25, 25, 6, 6);
                for (int index = 0; index < 4; index++) {
                    graphics.drawImage(callIcon, iconX + index * (callIcon.getWidth() + 2), iconY - 3, 0);
                }
                for (int index = 0; index < 4; index++) {
                    // Each clip window is one icon cell, and callSelected shifts 3 pixels per
                    // index, so each window shows a different part of that image.
                    graphics.setClip(iconX + 3 + callIcon.getWidth() * index, iconY, callIcon.getWidth(), callIcon.getHeight());
                    graphics.drawImage(callSelected, iconX + index * 3, iconY + 2, 0);
                }
                break;
            }
            case 14: {
                drawTable(graphics);
                // The portrait is placed beside the landlord's avatar in a different way for each
                // seat: above seat 0, right of seat 1 and left of seat 2.
                if (game.landlord == 0) {
                    graphics.drawImage(portrait, positionX[layoutIndex][game.landlord] + portrait.getWidth() / 2, positionY[layoutIndex][game.landlord] - portrait.getHeight(), 0);
                }
                if (game.landlord == 1) {
                    graphics.drawImage(portrait, positionX[layoutIndex][game.landlord] + playerImages[0].getHeight(), positionY[layoutIndex][game.landlord], 0);
                }
                if (game.landlord == 2) {
                    graphics.drawImage(portrait, positionX[layoutIndex][game.landlord] - portrait.getWidth(), positionY[layoutIndex][game.landlord], 0);
                }
                drawHand(graphics);
                drawSeat(1, graphics);
                drawSeat(2, graphics);
                drawSeat(0, graphics);
                drawStatusBar(graphics);
                // By default the cursor sits on the lower row above the card at handCursor, 2
                // pixels in.
                int cursorX = handCursor * cardSpacing + 2;
                int cursorY = 299;
                // Wrapping here lets handleKey move the cursor without bounds checks: a cursor
                // past the last card returns to 0, and one below 0 goes to the last card.
                if (handCursor >= game.handSizes[0]) {
                    handCursor = 0;
                }
                if (handCursor < 0) {
                    handCursor = game.handSizes[0] - 1;
                }
                // Cards after the 17th sit on the upper row, right-aligned like drawHand's second
                // row; with 20 cards, cellWidth 18 and spacing 13, handCursor 18 gives x = 240 - 3
                // * 15 + 13 + 2 = 210 at y 299 - 37.
                if (handCursor > 16) {
                    cursorX = 240 - (game.handSizes[0] - 17) * (cellWidth - 3) + (handCursor - 17) * cardSpacing + 2;
                    cursorY = 299 - (cellHeight + 4);
                }
                graphics.drawImage(cursorImage, cursorX, cursorY - cellHeight - cursorLift, Graphics.TOP | Graphics.LEFT);
                int offsetX = 110;
                // Draws the cards still set in game.remaining as a strip along the top, starting
                // at x 110; bits 52 and 53 use the two tiles of row 13, and every other bit uses
                // column i & 3 and row i / 4.
                for (int i = 0; i < 54; ++i) {
                    if ((game.remaining >> i & 1L) > 0L) {
                        if (i == 52) {
                            cardSheet.drawTile(graphics, offsetX, 6, 1, 13);
                            offsetX += cardSpacing;
                        } else if (i == 53) {
                            cardSheet.drawTile(graphics, offsetX, 6, 0, 13);
                            offsetX += cardSpacing;
                        } else {
                            cardSheet.drawTile(graphics, offsetX, 6, i & 3, i / 4);
                            offsetX += cardSpacing;
                        }
                    }
                }
                // The highlight tile shows for 10 frames above the current seat's avatar: column 2
                // * highlightIndex while the timer runs from 10 to 6, and the next column from 5
                // to 1.
                if (highlightIndex >= 0 && highlightTimer > 0) {
                    browSheet.drawTile(graphics, positionX[layoutIndex][currentPlayer] + 5, positionY[layoutIndex][currentPlayer] - 7, (highlightIndex << 1) + (10 - highlightTimer) / 5, 0);
                    highlightTimer--;
                    break;
                }
                break;
            }
            case 15: {
                drawStatusBar(graphics);
                break;
            }
            case 19: {
                drawTable(graphics);
                // The menu width follows the first item's text width; the height fits all items
                // with a gap of one tenth of the font height between them.
                int menuWidth = font.stringWidth(menuItems[0]) + 10;
                int menuHeight = font.getHeight() * menuItems.length + font.getHeight() / 10 * (menuItems.length - 1) + 6;
                int menuX = (240 - menuWidth) >> 1;
                int menuY = (320 - menuHeight) >> 1;
                graphics.setColor(0xbe3bb3);
                graphics.fillRect(menuX, menuY, menuWidth, menuHeight);
                graphics.setColor(0x771e70);
                graphics.drawRect(menuX + 1, menuY + 1, menuWidth - 3, menuHeight - 3);
                graphics.setColor(0xf078e6);
                graphics.drawRect(menuX + 2, menuY + 2, menuWidth - 5, menuHeight - 5);
                for (int index = 0; index < menuItems.length; index++) {
                    String item = menuItems[index];
                    if (index == menuIndex) {
                        graphics.setColor(0xffff00);
                    } else {
                        graphics.setColor(0xffffff);
                    }
                    graphics.drawString(item, menuX + 5, menuY + 3 + font.getHeight() * 11 / 10 * index, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
            case 20: {
                drawTable(graphics);
                // Quit prompt centred at y 50, with confirm and back soft keys.
                String message = "要退出吗？";
                int boxWidth = font.stringWidth(message) + 10;
                int boxHeight = font.getHeight() + 4;
                int boxX = (240 - boxWidth) >> 1;
                drawPanel(graphics, boxX, 50, boxWidth, boxHeight);
                graphics.setColor(0xffff00);
                graphics.drawString(message, boxX + 5, 52, Graphics.TOP | Graphics.LEFT);
                drawPanel(graphics, 0, buttonY, 240, buttonHeight);
                drawSoftKeys(graphics, "确定", "返回", 0xffffff);
                break;
            }
            case 21: {
                drawTable(graphics);
                // Pass prompt; handleKey scene 21 treats codes 5 and 6 as confirm and code 7 as
                // cancel.
                String message = "要过牌吗？";
                int boxWidth = font.stringWidth(message) + 10;
                int boxHeight = font.getHeight() + 4;
                int boxX = (240 - boxWidth) >> 1;
                drawPanel(graphics, boxX, 50, boxWidth, boxHeight);
                graphics.setColor(0xffff00);
                graphics.drawString(message, boxX + 5, 52, Graphics.TOP | Graphics.LEFT);
                drawPanel(graphics, 0, buttonY, 240, buttonHeight);
                drawSoftKeys(graphics, "确定", "取消", 0xffffff);
                break;
            }
            case 23: {
                drawTable(graphics);
                // Game-over panel with a single confirm soft key.
                drawPanel(graphics, 60, 10, 120, 80);
                String message = "游戏结束";
                graphics.setColor(0xffff00);
                graphics.drawString(message, 240 - font.stringWidth(message) >> 1, 16, Graphics.TOP | Graphics.LEFT);
                graphics.drawLine(70, 33, 170, 33);
                graphics.setColor(0xffffff);
                message = "返回主菜单";
                graphics.drawString(message, 240 - font.stringWidth(message) >> 1, 39, Graphics.TOP | Graphics.LEFT);
                drawPanel(graphics, 0, buttonY, 240, buttonHeight);
                drawSoftKeys(graphics, "确定", "", 0xffffff);
                break;
            }
            case 102: {
                MainCanvas.drawHint(graphics);
                break;
            }
            default: {
                break;
            }
        }
        // Runs for every scene except the settlement result view, which has already called it.
        drawAnimation(graphics);  //绘制动画
    }

    /**
     * Writes the left label at x 6 and right-aligns the right label at x 234, one font height plus
     * 3 above the bottom edge; the clip set here stays in force until later drawing resets it.
     */
    private static void drawSoftKeys(Graphics graphics, String leftKey, String rightKey, int color) {
        graphics.setColor(color);
        graphics.setClip(6, 320 - font.getHeight() - 3, 240, 320 - font.getHeight() - 3);
        graphics.drawString(leftKey, 6, 320 - font.getHeight() - 3, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(rightKey, 234, 320 - font.getHeight() - 3, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Ends the round when the current seat's hand mask is not above 0: it scores the round and
     * queues settlement, leaving currentPlayer on the finishing seat. Otherwise it passes the turn
     * to the next seat, with 2 wrapping to 0, and shows a random highlight tile from 1 to 4.
     */
    private void nextTurn() {
        if (game.hands[currentPlayer] <= 0L) {
            game.updateScores(currentPlayer);
            requestScene(9);
            return;
        } else {
            currentPlayer++;
            currentPlayer %= 3;
            setHighlight(randomInRange(1, 4));
            return;
        }
    }

    /**
     * Paints the green table and the three avatars from the current layout; seats 1 and 2 also get
     * a card back with their card count, drawn through numberSheet from game.handSizes.
     */
    private void drawTable(Graphics graphics) {
        graphics.setColor(0x4f8a10);
        graphics.fillRect(0, 0, 240, 320);
        for (int index = 0; index < 3; index++) {
            graphics.drawImage(playerImages[index], positionX[layoutIndex][index], positionY[layoutIndex][index], Graphics.TOP | Graphics.LEFT);
            // 左侧的头像
            if (1 == index) {
                graphics.drawImage(cardBackImage, 5, 9, Graphics.TOP | Graphics.LEFT);
                numberSheet.drawNumber(graphics, game.handSizes[1], 2, 10, 10, 20, true, -1);
            } else if (2 == index) {  //右侧头像
                int avatarX = 240 - playerImages[2].getWidth() - 5;
                graphics.drawImage(cardBackImage, avatarX, 9, Graphics.TOP | Graphics.LEFT);
                numberSheet.drawNumber(graphics, game.handSizes[2], 2, avatarX, 10, 20, true, -1);
            }
        }
    }

    /**
     * Up to 17 cards go on one row starting at x 0; beyond that, the first 17 stay on that row and
     * the rest go on a row above, right-aligned. splitIndex ends as the last slot before the 18th
     * card, because it keeps updating while the count stays at 17.
     */
    private void drawHand(Graphics graphics) {  //绘制手牌
        int originX = 0;
        // The lower row's top is cellHeight plus 18 above the bottom edge, plus handOffsetY; with
        // cellHeight 33 that is y 269.
        int destY = 320 - cellHeight - 18 + handOffsetY;
        int cardCount = 0;
        int splitIndex = 0;
        for (int index = 0; index < 20; index++) {
            if (game.cards[index] != 0) {
                cardCount++;
            }
            if (cardCount == 17) { //第17张牌的位置，之后的牌画在上一行
                splitIndex = index;
            }
        }
        if (cardCount > 17) {
            drawCardRange(graphics, 0, splitIndex + 1, originX, destY);
            // With 19 cards and cellWidth 18, the upper row starts at 240 - 2 * 15 = 210.
            drawCardRange(graphics, splitIndex + 1, 20, 240 - (cardCount - 17) * (cellWidth - 3), destY - cellHeight - 4);
        } else {
            drawCardRange(graphics, 0, 20, originX, destY);
        }
    }

    /**
     * Draws the non-empty slots from startIndex up to endIndex, one cardSpacing apart, and empty
     * slots take no space. Suits 0 to 3 use their suit column and rank - 1 as the row, suits 4 and
     * 5 use row 13 columns 1 and 0, and selected (negative) cards are drawn 5 pixels higher.
     */
    private void drawCardRange(Graphics graphics, int startIndex, int endIndex, int x, int y) {  //手牌显示
        for (int i = startIndex; i < endIndex; ++i) {
            if (game.cards[i] != 0) {
                if (DoudizhuGame.suitOf(game.cards[i]) < 4) {
                    if (game.cards[i] < 0) {
                        cardSheet.drawTile(graphics, x, y - 5, DoudizhuGame.suitOf(game.cards[i]), DoudizhuGame.rankOf(game.cards[i]) - 1);
                    } else {
                        cardSheet.drawTile(graphics, x, y, DoudizhuGame.suitOf(game.cards[i]), DoudizhuGame.rankOf(game.cards[i]) - 1);
                    }
                    x += cardSpacing;
                } else {
                    switch (DoudizhuGame.suitOf(game.cards[i])) {
                        case 4: {
                            if (game.cards[i] < 0) {
                                cardSheet.drawTile(graphics, x, y - 5, 1, 13);
                            } else {
                                cardSheet.drawTile(graphics, x, y, 1, 13);
                            }
                            x += cardSpacing;
                            break;
                        }
                        case 5: {
                            if (game.cards[i] < 0) {
                                cardSheet.drawTile(graphics, x, y - 5, 0, 13);
                            } else {
                                cardSheet.drawTile(graphics, x, y, 0, 13);
                            }
                            x += cardSpacing;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws a seat's last played mask as a row centred on x 120, 40 or 195 by shifting left by
     * half the play count times cardSpacing; seat 0 is at y 127 and the others at y 60. For 4
     * cards at seat 1 the row starts at 40 - 13 * 2 = 14.
     */
    private void drawSeat(int index, Graphics graphics) {  //出牌位置
        int startX = 0;
        int startY = 0;
        switch (index) {
            case 0: {
                startX = 120 - cardSpacing * (game.playCounts[0] >> 1);
                startY = 127;
                break;
            }
            case 1: {
                startX = 40 - cardSpacing * (game.playCounts[1] >> 1);
                startY = 60;
                break;
            }
            case 2: {
                startX = 195 - cardSpacing * (game.playCounts[2] >> 1);
                startY = 60;
                break;
            }
        }
        if (game.played[index] != 0L) {
            for (int i = 0; i < 54; ++i) {
                if ((game.played[index] >> i & 1L) > 0L) {
                    if (i == 52) {
                        cardSheet.drawTile(graphics, startX, startY, 1, 13);
                        startX += cardSpacing;
                    } else if (i == 53) {
                        cardSheet.drawTile(graphics, startX, startY, 0, 13);
                        startX += cardSpacing;
                    } else {
                        cardSheet.drawTile(graphics, startX, startY, i & 3, i / 4);
                        startX += cardSpacing;
                    }
                }
            }
        }
    }

    /**
     * Draws a bottom bar one font height plus 2 tall with two borders, then centres the message in
     * it; the text colour follows the shared highlightMessage flag.
     */
    private void drawStatusBar(Graphics graphics) {  //绘制状态条
        int fontHeight = font.getHeight();
        graphics.setColor(0xbe3bb3);
        graphics.fillRect(0, 320 - fontHeight - 2, 240, fontHeight + 2);
        graphics.setColor(0x771e70);
        graphics.drawRect(0, 320 - fontHeight - 2, 239, fontHeight + 1);
        graphics.setColor(0xf078e6);
        graphics.drawRect(1, 320 - fontHeight - 1, 237, fontHeight - 1);
        if (highlightMessage) {
            graphics.setColor(0x39107b);
        } else {
            graphics.setColor(0xffffff);
        }
        graphics.drawString(message, 240 - font.stringWidth(message) >> 1, 320 - fontHeight - 1, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Arms the seat highlight for 10 frames; -1 shows nothing, because render requires an index of
     * 0 or more.
     */
    private void setHighlight(int value) {
        highlightIndex = value;
        highlightTimer = 10;
    }

    /**
     * Clears and deals a new game in a fixed order (reset, deal, encodeHand, then randomizeOrder
     * for the deal animation) and queues dealing with stepCounter at 0, so scene 12 starts from
     * the first slot; seat 0 becomes the current player.
     */
    private void resetRound() {  //回合更新
        game.reset();
        setHighlight(-1);
        stepCounter = 0;
        currentPlayer = 0;
        game.dealCards();
        game.encodeHand();
        game.randomizeOrder();
        requestScene(12);
    }

    /**
     * Draws a width by height region at (dx, dy) with a MIDP transform, clipped to its footprint.
     * Transform values 4 and above are the ones that swap axes, so the clip uses height by width
     * for them. The clip is then reset to the full screen.
     */
    public static void drawRegionRotated(Graphics graphics, Image image, int sx, int sy, int width, int height, int transform, int dx, int dy) {
        if (transform < 4) {
            graphics.setClip(dx, dy, width, height);
            graphics.clipRect(dx, dy, width, height);
        } else {
            graphics.setClip(dx, dy, height, width);
            graphics.clipRect(dx, dy, height, width);
        }
        graphics.drawRegion(image, sx, sy, width, height, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 240, 320);
    }
}
