/*
 * Runs the table screen of a four-seat mahjong game on a 240x320 canvas: keyPressed buffers one
 * key, and each update call applies it according to the current scene and, while playing, the
 * current choice mode, then repaints at once. Game logic pushes prompts in through the public
 * setters (offered tile, enabled actions, slot and kong choices, banners, results), and the key
 * handling answers by calling back into the shared GameContext to discard, win, kong, pung, play a
 * slot or pass. paint reads the same scene id to choose between the play view, the hand-revealing
 * table view, the fan list, the score sheet, the pause menu and the pause hint. Images are static
 * and loaded once by the first instance; startTable must supply the MeldGame before the play view
 * can draw hands or melds.
 */
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Implements GameConfig to get the font and lineHeight constants that the drawing code uses
 * without qualification.
 */
public final class GameScreen extends Canvas implements GameConfig {
    // 0: start, 6: playing, 62: table view, 81: results, 82: score sheet, 89: menu, 102: paused
    private static int sceneId = 0;

    private boolean needsUpdate;
    /**
     * Set by showResults for a self-drawn win; while true, the fire key in hand mode no longer
     * discards.
     */
    public boolean selfDrawnWin;
    /**
     * Sum of the fan scores, filled in by drawResults as it paints, and added to ctx.totalScore
     * when the results screen is left, so the total only counts after that screen has been drawn.
     */
    private int fanTotal;
    /**
     * Scroll of the fan list in rows, always between visibleRows - entries and 0; for example 12
     * entries with 9 visible rows give a range of -3 to 0.
     */
    private int scrollOffset;
    /**
     * Gates the best-score, total-score and level update when the results screen is left; set to
     * true when the player confirms a win.
     */
    public boolean playerWon;
    private GameContext ctx;
    /**
     * Supplies the player's hand tiles, the discard pile and each side's melds; set by startTable
     * and read by every drawing method.
     */
    private MeldGame table;
    /**
     * Selects what keys do while playing: 0 moves through the hand and discards, 1 moves over the
     * action bar, 2 picks one of the slot options and 3 picks one of several kong tiles.
     */
    private int choiceMode;
    /**
     * Each element is a Hashtable holding a "name" string and a "score" Integer, as drawResults
     * reads them.
     */
    private Vector fanEntries;
    /**
     * Scores of the finished round, index 0 for the player and 1 to 3 for the opponents in
     * playerNames order.
     */
    private int[] scoreTable;
    private Tile selectedTile;
    private boolean hasSelected;
    /**
     * Tile just offered by another side; drawn at reactTileXY[reactSide], which stores the
     * caller's 1-based side less one.
     */
    private Tile reactTile;
    private int reactSide;
    private int bannerSide;
    private Image bannerImage;
    private boolean hasWinner;
    /**
     * Action bar buttons, in the order the confirm key dispatches them: win, kong, pung, slot,
     * pass. The reset loops stop before the last entry, so pass stays enabled and moveMenuCursor
     * always finds a button to land on.
     */
    private boolean[] actionEnabled = { false, false, false, false, true };
    /**
     * Cursor shared by modes 1, 2 and 3 for the action button, the slot and the kong tile; set to
     * -1 just before entering mode 2 so moveSlot has no earlier slot to unmark.
     */
    private int actionSelectedIndex;
    /**
     * Up to three options from setSlots; null entries are options that are not available.
     */
    private Tile[][] slots;
    /**
     * slotCount is the number of non-null slots and lastSlotIndex the index of the last one, so a
     * lone option can be played without asking.
     */
    private int slotCount;
    private int lastSlotIndex;
    private Vector selectableCards;
    private boolean kongsOfferedBefore;
    /**
     * Tiles already offered for a kong during this table; setSelectableCards compares by kind and
     * rank, and startTable empties it.
     */
    private ItemList offeredKongTiles;
    /**
     * The images below are static and loaded only while still null, so later instances reuse them;
     * a failed load leaves null, and drawing a null image throws a NullPointerException that paint
     * swallows.
     */
    private static Image downFacesImage;
    private static Image upFacesImage;
    private static Image arrowImage;
    private static Image selectMarkImage;
    private static Image tileBackImage;
    private static Image dealerIcon;
    private static Image doorIcon;
    private static Image actionStripImage;
    private static Image sideBackImage;
    private static Image topBackImage;
    /**
     * Labels of the three opponents, copied into playerNames for rows 1 to 3 of the score sheet.
     */
    private static String[] names =
        {
            " 左邻", " 对家", " 右舍"
    };
    /**
     * Banner images /star0.png to /star4.png; showResults uses 4 for a self-drawn win and 0
     * otherwise, showBanner takes any index.
     */
    private static Image[] prompts = new Image[5];

    /**
     * Buttons cut from the action strip in four groups: 0 for enabled and 2 for disabled action
     * buttons, 1 for available and 3 for empty slot buttons; the three-button groups leave entries
     * 3 and 4 null.
     */
    private static Image[][] actionButtons = new Image[4][5];
    /**
     * Number of fan lines shown at once; the constructor sets it to 9.
     */
    private int visibleRows;

    private int roundCount = 0;

    /**
     * Animation counter wrapping from 101 back to 0, which keeps it below the byte limit of 127.
     */
    private byte frame = 0;

    /**
     * One-key buffer: a second press before update runs overwrites the first.
     */
    private int keyBuff;

    private boolean keyPending;
    /**
     * Row of ctx.scoreTable and initialScores used for this game; the first update sets it to 2,
     * the constructor reads its initial 0.
     */
    public int toPlayerIndex = 0;

    private String playerNames[];
    private static Image inBackImage;
    private static int overlayAlpha = 153;
    private static int dx = 0;
    private static int dy = 0;
    private static int defX = 0;
    /**
     * Alpha 153 in the top byte with zero colour gives black at 60% opacity for drawRGB.
     */
    private static int overlayColor = overlayAlpha << 24;

    private static Image keepIcon;
    private ListMenu pauseMenu;
    private boolean showMenu = true;
    /**
     * Scene to return to when the pause hint (scene 102) is dismissed.
     */
    private static int savedState;

    /**
     * Face size of one tile in pixels, also the column width in the face strips.
     */
    private static int cardWidth = 17;
    private static int cardHeight = 27;
    /**
     * Where the tile just drawn is shown, apart from the rest of the hand.
     */
    private static int drawnCardX = 180;
    private static int drawnCardY = 245;

    /**
     * Hand-back origins for the top opponent (hand 2), the left opponent (hand 1) and the right
     * opponent (hand 3), in that order.
     */
    private static int[][] opponentHandXY = {
            {
                    80, 10
    }, {
            10, 113
    }, {
            200, 103
    }};

    /**
     * Meld origins indexed by side 1 to 3; entry 0 is empty because the player's melds start at
     * meldRowXY[0].
     */
    private static int[][] meldXY =
        {
            {}, {
            0, 90
    }, {
            143, 0
    }, {
            218, 183
    }};

    /**
     * Offset of the fourth kong tile from the middle tile per side; cardHeight - 25 is 2, so the
     * tile shifts 2 pixels.
     */
    private static int[][] kongTopOffset =
        {
            {
                    0, -cardHeight + 25
    }, {
            cardHeight - 25, 0
    }, {
            0, cardHeight - 25
    }, {
            -cardHeight + 25, 0
    }};

    /**
     * Top-left of the discard grid, x = 75 - 17 = 58, y = 70.
     */
    private static int[] discardArea =
        {
            75 - cardWidth, 70
    };
    /**
     * Only the first two values are read, as the text origin of the fan list.
     */
    private static int[] printArea = {
        8, 8, 112, 90
    };

    /**
     * Banner positions indexed by the 1-based side less one; 294 - 54 gives y = 240 for the
     * player.
     */
    private static int[][] bannerXY = {
            { 115, 294 - 54 }, { 40, 135 }, { 127, 40 }, { 174, 135 }
    };

    /**
     * Right end of each hand row; hands are drawn from right to left.
     */
    private static int[][] handXY = {
            { 151, 240 + 10 }, { 147, 5 }, { 147, 65 }, { 147, 120 }
    };

    /**
     * Meld row origins: entry 0 for the player in the play view, entries 1 to 3 for the opponents
     * in the table view.
     */
    private static int[][] meldRowXY = {
            { 56, 274 }, { 50, 23 }, { 50, 93 }, { 50, 138 }
    };

    /**
     * Step between neighbouring tiles in a row: one tile width across, nothing down.
     */
    private static int[] tileStep = {
            cardWidth, 0
    };
    private static int[][] reactTileXY = {
            {
                    156, 240
    }, {
            20, 185
    }, {
            40, 30
    }, {
            195, 83
    }};
    /**
     * Dealer and door icon positions, indexed by ctx.dealerSeat - 1 and ctx.doorSide() - 1, so
     * both values run from 1 to 4.
     */
    private static int[][] dealerXY = {
            {
                    240 - 30, 295
    }, {
            0, 240
    }, {
            0, 0
    }, {
            223 + 1, 10
    }};

    private static int[][] doorXY = {
            {
                    240 - 15, 295
    }, {
            0, 255
    }, {
            15, 0
    }, {
            223 + 1, 25
    }};

    /**
     * Lifts the player's fourth kong tile 2 pixels above the middle tile; only row 0 is read.
     */
    private static int[][] playerKongTopOffset = {
            {
                    0, -2
    }, {
            0, -2
    }, {
            0, -2
    }, {
            0, -2
    }};

    /**
     * Discard grid width; rows advance by cardHeight - 5 = 22 pixels, so tiles overlap vertically.
     */
    private int cardsPerRow = 8;
    /**
     * Starting scores per row; the first update copies row toPlayerIndex (2, so 30000 each) into
     * the context.
     */
    private int[][] initialScores = {
            { 10000, 10000, 10000, 10000 }, { 20000, 20000, 20000, 20000 },
            { 30000, 30000, 30000, 30000 }, { 40000, 40000, 40000, 40000 },
            { 50000, 50000, 50000, 50000 }, { 60000, 60000, 60000, 60000 },
            { 70000, 70000, 70000, 70000 }, { 80000, 80000, 80000, 80000 }
    };

    static {
        new Random();
    }

    /**
     * Sets full-screen mode, builds the pause menu and loads the shared images, then leaves the
     * screen in scene 0 with showMenu set, so the first update deals the first round.
     */
    public GameScreen(GameContext context) {
        this.setFullScreenMode(true);
        this.ctx = context;
        this.slots = new Tile[3][];
        this.selectableCards = new Vector();
        this.offeredKongTiles = new ItemList();
        this.visibleRows = 9;

        if(this.pauseMenu == null) {
            String[] items = new String[] {
                    "继续游戏", "退出游戏"
            };
            this.pauseMenu = new ListMenu(items, 120, 160, items.length, 1);
            // Centres the menu on the 240x320 screen, allowing 16 pixels of frame height and 8 of
            // frame width around the cells.
            this.pauseMenu.y = (320 - (this.pauseMenu.cellHeight
                * this.pauseMenu.visibleRows + 16)) / 2;
            this.pauseMenu.x = (240 - (this.pauseMenu.cellWidth
                * this.pauseMenu.columns + 8)) / 2;
        }

        if(keepIcon == null) {
            keepIcon = loadImage("/keep.png");
        }

        if(inBackImage == null) {
            // Reads toPlayerIndex while it still holds 0, so the background path is "/m0.png".
            inBackImage = loadImage("/m" + this.toPlayerIndex + ".png");
        }

        if(dealerIcon == null) {
            dealerIcon = loadImage("/dealer.png");
        }

        if(doorIcon == null) {
            doorIcon = loadImage("/door.png");
        }

        if(selectMarkImage == null) {
            selectMarkImage = loadImage("/xdown.png");
        }

        if(arrowImage == null) {
            arrowImage = loadImage("/arrow.png");
        }

        if(sideBackImage == null) {
            sideBackImage = loadImage("/leftcro.png");
        }

        if(topBackImage == null) {
            topBackImage = loadImage("/bkcro.png");
        }

        if(tileBackImage == null) {
            tileBackImage = loadImage("/backacro.png");
        }

        if(actionStripImage == null) {
            actionStripImage = loadImage("/action.png");
        }

        if(downFacesImage == null) {
            downFacesImage = loadImage("/down.png");
        }

        if(upFacesImage == null) {
            upFacesImage = loadImage("/up.png");
        }

        // Unlike the other images these are loaded again by each new instance.
        for(int i = 0; i < prompts.length; ++i) {
            prompts[i] = loadImage("/star" + i + ".png");
        }

        // cut the action strip into 23x17 buttons
        Image[] buttons = new Image[16];

        // Each 23x17 button gets the strip drawn at x = -23 * i, so strip column i lands at its
        // origin; for i = 3 the strip is shifted 69 pixels left.
        for(int i = 0; i < buttons.length; ++i) {
            buttons[i] = Image.createImage(23, 17);
            Graphics buttonGraphics = buttons[i].getGraphics();
            buttonGraphics.drawImage(actionStripImage, -(23 * i), 0, Graphics.TOP | Graphics.LEFT);
        }

        // Group g takes buttons groupStarts[g] to groupStarts[g + 1] - 1, giving groups of 5, 3, 5
        // and 3, which together use all 16 buttons.
        int[] groupStarts = new int[] {
                0, 5, 8, 13, 16
        };
        int next = 0;

        for(int group = 0; group < 4; ++group) {
            for(int i = 0; i < groupStarts[group + 1] - groupStarts[group]; ++i) {
                actionButtons[group][i] = buttons[next++];
            }
        }

        this.showMenu = true;
        sceneId = 0;
    }

    /**
     * Handles at most one buffered key, advances the frame counter, starts the first round while
     * in scene 0, then repaints and waits for the paint to finish.
     */
    public final void update() {
        if(this.keyPending) {
            int key = this.keyBuff;
            switch(sceneId) {
                // Any key leaves the table view.
                case 62:
                    sceneId = 6;
                    break;
                case 81:
                    switch(key) {
                        case 1:
                        case Canvas.KEY_NUM2:
                            // Up moves the list toward its start by raising the offset to at most
                            // 0; it only scrolls when the list is longer than the visible rows.
                            if(this.fanEntries.size() > this.visibleRows) {
                                ++this.scrollOffset;
                                if(this.scrollOffset > 0) {
                                    this.scrollOffset = 0;
                                }
                            }

                            this.repaint();
                            break;
                        case 2:
                        case Canvas.KEY_NUM8:
                            // Down lowers the offset to at least visibleRows - entries; with 12
                            // entries and 9 rows it stops at -3, showing entries 3 to 11.
                            if(this.fanEntries.size() > this.visibleRows) {
                                --this.scrollOffset;
                                if(this.scrollOffset < this.visibleRows
                                    - this.fanEntries.size()) {
                                    this.scrollOffset = this.visibleRows
                                        - this.fanEntries.size();
                                }
                            }
                            break;
                        case 6:
                        case 7:
                            // Leaving the results: the best score is updated from the player's
                            // running total, and the level rises once it beats 50 * (level + 1) *
                            // (level + 2).
                            sceneId = 82;
                            if(this.playerWon) {
                                if(this.ctx.scoreTable[this.toPlayerIndex][0]
                                    > this.ctx.bestScore) {
                                    this.ctx.bestScore = this.ctx.scoreTable[this.toPlayerIndex][0];
                                }

                                this.ctx.totalScore += this.fanTotal;
                                // For example at level 3 the threshold is 50 * 4 * 5 = 1000; a
                                // best score of 1200 raises the level to 4 and takes 100 * 4 = 400
                                // from the total. The level is capped at 29.
                                if(50 * (this.ctx.level + 1) * (this.ctx.level
                                    + 2) < this.ctx.bestScore) {
                                    this.ctx.level++;
                                    if(this.ctx.level > 29) {
                                        this.ctx.level = 29;
                                    }

                                    this.ctx.totalScore -= 100
                                        * this.ctx.level;
                                }
                            }

                            this.bannerImage = null;
                            break;
                        default:
                            break;
                    }
                    break;
                case 82:
                    switch(key) {
                        case 6:
                        case 7:
                        case Canvas.KEY_NUM5:
                            // Confirming the score sheet returns to play and asks the context for
                            // the next round.
                            sceneId = 6;
                            this.ctx.nextRound();
                            break;
                        default:
                            break;
                    }
                    break;
                case 83:
                    sceneId = 81;
                    break;
                case 89:
                    if(this.pauseMenu.visible) {
                        switch(key) {
                            case 1:
                            case 3:
                            case Canvas.KEY_NUM2:
                            case Canvas.KEY_NUM4:
                                // Up moves one row back, scrolling the top row when the cursor
                                // sits in the upper half of the window, and wraps from the first
                                // row to the last.
                                if(this.pauseMenu.rowCount > 1) {
                                    if(this.pauseMenu.topIndex > 0
                                        && this.pauseMenu.selected
                                        - this.pauseMenu.topIndex <= this.pauseMenu.visibleRows
                                        / 2) {
                                        this.pauseMenu.topIndex--;
                                    }

                                    if(this.pauseMenu.selected
                                        >= this.pauseMenu.columns) {
                                        this.pauseMenu.selected -= this.pauseMenu.columns;
                                    } else {
                                        this.pauseMenu.selected = this.pauseMenu.rowCount
                                            - 1;
                                        if(this.pauseMenu.visibleRows
                                            > this.pauseMenu.rowCount) {
                                            this.pauseMenu.topIndex = this.pauseMenu.rowCount
                                                - this.pauseMenu.items.length;
                                        } else {
                                            this.pauseMenu.topIndex = this.pauseMenu.rowCount
                                                - this.pauseMenu.visibleRows;
                                        }
                                    }
                                }
                                break;
                            case 2:
                            case 4:
                            case Canvas.KEY_NUM6:
                            case Canvas.KEY_NUM8:
                                // Down moves one row forward, scrolling when the cursor is in the
                                // lower half and more rows remain below, and wraps from the last
                                // row back to the first.
                                if(this.pauseMenu.rowCount > 1) {
                                    if(this.pauseMenu.rowCount
                                        - this.pauseMenu.topIndex
                                        > this.pauseMenu.visibleRows
                                        && this.pauseMenu.selected
                                        - this.pauseMenu.topIndex >= this.pauseMenu.visibleRows
                                        / 2) {
                                        this.pauseMenu.topIndex++;
                                    }

                                    if(this.pauseMenu.selected
                                        < (this.pauseMenu.rowCount
                                        - 1)
                                        * this.pauseMenu.columns) {
                                        this.pauseMenu.selected += this.pauseMenu.columns;
                                    } else {
                                        this.pauseMenu.selected = 0;
                                        this.pauseMenu.topIndex = 0;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // Fire acts on the selection whether or not the menu is visible.
                    if(key == 5 || key == Canvas.KEY_NUM5) {
                        this.onPauseMenuSelect(this.pauseMenu);
                    }
                    break;
                case 102:
                    // Any key ends the pause hint, restores the remembered scene and restarts the
                    // music when sound is on.
                    sceneId = savedState;
                    savedState = 0;
                    if(MainCanvas.soundOn && MainCanvas.music != null) {
                        MainCanvas.music.play();
                    }
                    break;
                case 6:
                    // Key 6 opens the pause menu and key 1 the table view before the choice mode
                    // sees the key; the table view is painted immediately.
                    if(key == 6) {
                        sceneId = 89;
                        break;
                    }
                    if(key == Canvas.KEY_NUM1) {
                        sceneId = 62;
                        this.bannerImage = null;
                        this.repaint();
                        this.serviceRepaints();
                        break;
                    }
                    switch(this.choiceMode) {
                        case 0:
                            // Keys only act while a discard is due: a hand size of 3n + 2, such as
                            // 14 or 11, holds one tile more than a full hand.
                            if(this.hasSelected && this.table.handTiles != null
                                && this.table.handTiles.size() % 3 == 2) {
                                this.bannerImage = null;
                                ItemList tiles = this.table.handTiles;
                                int size = tiles.size();
                                int index = tiles.indexOf(this.selectedTile);
                                switch(key) {
                                    case 1:
                                    case Canvas.KEY_NUM2:
                                        // The hand shows in rows of 7, and up moves to index + 7
                                        // only when that index exists: with 14 tiles any index
                                        // below 7 moves up, with 11 tiles only indexes below 4 do,
                                        // landing at most on 10.
                                        if(size > 8 && index < 7 - (14 - size)) {
                                            this.selectCard(tiles, index + 7, size);
                                        }
                                        break;
                                    case 2:
                                    case Canvas.KEY_NUM8:
                                        if(size > 8 && index >= 7) {
                                            this.selectCard(tiles, index - 7, size);
                                        }
                                        break;
                                    case 3:
                                    case Canvas.KEY_NUM4:
                                        this.moveSelectedCard(-1);
                                        break;
                                    case 4:
                                    case Canvas.KEY_NUM6:
                                        this.moveSelectedCard(1);
                                        break;
                                    case 5:
                                    case 6:
                                    case Canvas.KEY_NUM5:
                                        // A self-drawn win blocks the discard so the win can be
                                        // settled instead.
                                        if(!this.selfDrawnWin) {
                                            this.hasSelected = false;
                                            this.kongsOfferedBefore = false;
                                            this.ctx.discard(this.selectedTile);
                                            this.selectedTile = null;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 1:
                            switch(key) {
                                case 3:
                                case Canvas.KEY_NUM4:
                                    this.moveMenuCursor(-1);
                                    break;
                                case 4:
                                case Canvas.KEY_NUM6:
                                    this.moveMenuCursor(1);
                                    break;
                                case 5:
                                case 6:
                                case Canvas.KEY_NUM5:
                                    // Every action but pass is disabled before dispatch, so the
                                    // bar starts clean for the next prompt.
                                    for(int i = 0;
                                        i < this.actionEnabled.length
                                            - 1; ++i) {
                                        this.actionEnabled[i] = false;
                                    }

                                    this.choiceMode = 0;
                                    int action = this.actionSelectedIndex;
                                    this.actionSelectedIndex = 0;
                                    switch(action) {
                                        case 0:
                                            this.ctx.declareWin();
                                            this.playerWon = true;
                                            this.reactTile = null;
                                            break;
                                        case 1:
                                            // A single kong candidate is declared at once as
                                            // choice 1; several candidates open mode 3, where
                                            // moveCardCursor(0) keeps the cursor on the first
                                            // tile.
                                            if(this.selectableCards.size() == 1) {
                                                this.selectableCards.removeAllElements();
                                                this.ctx.declareKong(1);
                                                if(this.selectedTile
                                                    != null) {
                                                    this.selectedTile.revealed = false;
                                                    this.selectedTile = null;
                                                }

                                                this.reactTile = null;
                                                break;
                                            }

                                            this.choiceMode = 3;
                                            this.moveCardCursor(0);
                                            break;
                                        case 2:
                                            this.ctx.claimPung();
                                            this.reactTile = null;
                                            break;
                                        case 3:
                                            // A single slot option is played directly; otherwise
                                            // mode 2 starts, and the -1 cursor lets moveSlot(1)
                                            // land on the first non-null slot without unmarking
                                            // anything.
                                            if(this.slotCount == 1) {
                                                this.ctx.playSlot(this.slots[this.lastSlotIndex]);
                                                this.reactTile = null;
                                                break;
                                            }

                                            this.choiceMode = 2;
                                            this.actionSelectedIndex = -1;
                                            this.moveSlot(1);
                                            break;
                                        case 4:
                                            this.ctx.pass();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            switch(key) {
                                case 3:
                                case Canvas.KEY_NUM4:
                                    this.moveSlot(-1);
                                    break;
                                case 4:
                                case Canvas.KEY_NUM6:
                                    this.moveSlot(1);
                                    break;
                                case 5:
                                case 6:
                                case Canvas.KEY_NUM5:
                                    this.choiceMode = 0;
                                    this.lastSlotIndex = 0;
                                    // Plays the slot under the cursor, which moveSlot only ever
                                    // leaves on a non-null entry.
                                    this.ctx.playSlot(this.slots[this.actionSelectedIndex]);
                                    this.reactTile = null;
                                    this.actionSelectedIndex = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 3:
                            switch(key) {
                                case 3:
                                case Canvas.KEY_NUM4:
                                    this.moveCardCursor(-1);
                                    break;
                                case 4:
                                case Canvas.KEY_NUM6:
                                    this.moveCardCursor(1);
                                    break;
                                case 5:
                                case 6:
                                case Canvas.KEY_NUM5:
                                    this.choiceMode = 0;
                                    this.selectableCards.removeAllElements();
                                    // The kong choice is passed 1-based, matching the 1 used for a
                                    // single candidate.
                                    this.ctx.declareKong(this.actionSelectedIndex + 1);
                                    this.reactTile = null;
                                    this.actionSelectedIndex = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Cleared only after handling, so a key that arrives during handling is lost.
            this.keyPending = false;
        }

        ++this.frame;
        if(this.frame > 100) {
            this.frame = 0;
        }

        switch(sceneId) {
            case 0:
                // showMenu makes this start-up run once per constructor: it fills the opponent
                // names, selects score row 2, copies that row's starting scores into the context
                // and deals.
                if(this.showMenu) {
                    ++this.roundCount;
                    this.showMenu = false;
                    this.needsUpdate = false;
                    this.toPlayerIndex = 0;
                    sceneId = 6;
                    this.playerNames = new String[3];

                    for(int i = 0; i < this.playerNames.length; ++i) {
                        this.playerNames[i] = names[i];
                    }

                    this.toPlayerIndex = 2;

                    for(int i = 0; i < 4; ++i) {
                        this.ctx.scoreTable[this.toPlayerIndex][i] = this.initialScores[this.toPlayerIndex][i];
                    }
                    this.ctx.nextRound();
                    this.showMenu = false;
                }
                break;
            default:
                break;
        }
        // serviceRepaints blocks until paint has run, so each update's frame is drawn before the
        // next update.
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Chooses the drawing for the current scene; any NullPointerException while drawing ends the
     * frame early without drawing the rest.
     */
    public final void paint(Graphics g) {
        try {
            g.setFont(font);
            switch(sceneId) {
                case 62:
                    this.drawTable(g);
                    return;
                case 81:
                    this.drawResults(g);
                    return;
                case 82:
                    // Score sheet columns: names at x = 20, round scores after the width of the
                    // header label plus 15 pixels, running totals 50 pixels further right.
                    int scoreX = 20 + font.stringWidth("人名") + 15;
                    int totalX = scoreX + 50;
                    int lineY = 8 + GameConfig.lineHeight;
                    drawFrame(g);
                    g.setColor(16776960);
                    g.drawString("结算", scoreX - 2, 5, 0);
                    g.drawString("总计", totalX + 2, 5, 0);
                    g.drawLine(5, lineY, 230, lineY);
                    g.drawString("本 家", 20, lineY + 10, 0);
                    g.drawString("" + this.scoreTable[0], scoreX, lineY + 10,
                        0);
                    g.drawString("" + this.ctx.scoreTable[this.toPlayerIndex][0], totalX,
                        lineY + 10, 0);

                    // Opponent rows come one line height apart under the player's row, pairing
                    // playerNames[i] with score index i + 1.
                    for(int i = 0; i < 3; ++i) {
                        g.drawString(this.playerNames[i], 20,
                            lineY + 10 + GameConfig.lineHeight * (i + 1), 0);
                        g.drawString("" + this.scoreTable[i + 1], scoreX,
                            lineY + 10
                                + GameConfig.lineHeight * (i + 1), 0);
                        g.drawString("" + this.ctx.scoreTable[this.toPlayerIndex][i
                            + 1],
                            totalX, lineY + 10
                                + GameConfig.lineHeight * (i + 1), 0);
                    }
                    drawTextBox(g, "按[左右软鍵]继续", 1,
                        320 - GameConfig.lineHeight * 2 - 5, 220, 2);
                    return;
                case 89:
                    this.drawGame(g);
                    this.pauseMenu.paint(g);
                    return;
                case 102:
                    MainCanvas.drawHint(g);
                    return;
                default:
                    // Any exception in the play view ends the frame early rather than reaching the
                    // caller.
                    try {
                        this.drawGame(g);
                        return;
                    } catch(Exception e) {
                        break;
                    }
            }
            return;
        } catch(NullPointerException e) {
            return;
        }
    }

    /**
     * Resets the counter that hideNotify checks.
     */
    public final void showNotify() {
        MainCanvas.framesSinceShown = 0;
    }

    public final void hideNotify() {
        // Ignores a hide during the first two counted frames after the screen was shown.
        if(MainCanvas.framesSinceShown < 2) {
            return;
        }

        // Remembers the scene and switches to the pause hint; the check keeps a second hide from
        // overwriting the saved scene with 102.
        if(sceneId != 102) {
            savedState = sceneId;
            sceneId = 102;
            if(MainCanvas.soundOn && MainCanvas.music != null) {
                MainCanvas.music.stop();
            }
        }
    }

    public final void keyPressed(int keyCode) {
        // Stores the absolute value, so a device that reports -6 matches the same cases as 6.
        this.keyBuff = Math.abs(keyCode);
        this.keyPending = true;
    }

    /**
     * Steps the action cursor with wrap-around until it reaches an enabled button; with only win
     * and pass enabled and the cursor on win, +1 passes buttons 1 to 3 and stops on pass.
     */
    private void moveMenuCursor(int step) {
        do {
            this.actionSelectedIndex += step;
            if(this.actionSelectedIndex >= this.actionEnabled.length) {
                this.actionSelectedIndex = 0;
            }

            if(this.actionSelectedIndex < 0) {
                this.actionSelectedIndex = this.actionEnabled.length - 1;
            }
        } while(!this.actionEnabled[this.actionSelectedIndex]);

        this.serviceRepaints();
    }

    /**
     * Draws the play view in layers: background, shade, seat icons, discards, the player's hand,
     * opponents' backs, opponents' melds, drawn tile, the player's melds, offered tile, action bar
     * and banner, each later layer over the earlier ones.
     */
    private void drawGame(Graphics g) {
        g.drawImage(inBackImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);

        // translucent overlay over the whole screen
        int[] overlay = new int[240 * 320];
        for(int i = 0; i < overlay.length; ++i) {
            overlay[i] = overlayColor;
        }

        g.drawRGB(overlay, 0, 240, 0, 0, 240, 320, true);

        g.drawImage(dealerIcon, dealerXY[ctx.dealerSeat - 1][0], dealerXY[ctx.dealerSeat - 1][1], Graphics.TOP | Graphics.LEFT);
        g.drawImage(doorIcon, doorXY[ctx.doorSide() - 1][0],
            doorXY[ctx.doorSide() - 1][1], Graphics.TOP | Graphics.LEFT);

        if(table != null) {
            int scrollY = 0;
            // Once four full rows of discards exist, the grid shifts up by one 22-pixel row for
            // each further row: 40 discards give 40 / 8 = 5 rows and a shift of 22 pixels, hiding
            // the first row.
            if(this.table.discards.size() / this.cardsPerRow >= 4) {
                scrollY = (this.table.discards.size() / this.cardsPerRow - 4)
                    * (cardHeight - 5);
            }

            g.setClip(discardArea[0], discardArea[1],
                cardWidth * this.cardsPerRow, cardHeight * 5);

            for(int i = 0; i < this.table.discards.size(); ++i) {
                Tile tile = (Tile)this.table.discards.elementAt(i);
                int x = discardArea[0] + i % this.cardsPerRow * cardWidth;
                int y = discardArea[1]
                    + i / this.cardsPerRow * (cardHeight - 5) - scrollY;
                // Tiles shifted above the area's top edge are skipped.
                if(y >= discardArea[1]) {
                    drawCard(g, tile, x, y, true, false, 2);
                }
            }
            g.setClip(0, 0, 240, 320);
        }
        if(ctx.round.hands[0] != null) {
            ItemList[] lists = this.ctx.round.hands;
            int size = this.table.handTiles.size();
            // The extra tile of a 3n + 2 hand is left out here and drawn on its own further down.
            int count = size % 3 != 2 ? size : size - 1;
            // The hand is laid out from the highest index at the right; 3 pixels extra are added
            // unless the count is 16. When i reaches count - 8 the row wraps 30 pixels lower, so a
            // count of 13 puts indexes 12 to 6 above and 5 to 0 below.
            int x = handXY[0][0] + (count != 16 ? 3 : 0);
            int y = handXY[0][1];
            int step = tileStep[0];

            for(int i = count - 1; i >= 0; --i) {
                if(i == count - 1 - 7) {
                    y += cardHeight + 3;
                    x = handXY[0][0];
                }
                Tile tile = (Tile)this.table.handTiles.elementAt(i);
                if(tile != null) {
                    drawCard(g, tile, x, y, false, true, 2);
                }
                x -= step;
            }

            // Top opponent backs run leftward from x = 140: i = 12 sits at 140 and i = 7 at 55;
            // from i = 6 down the row moves right by 7 tiles and one back-image height less 5
            // pixels lower, so i = 6 sits at 157.
            for(int i = lists[2].size() - 1; i >= 0; --i) {
                g.drawImage(topBackImage,
                    opponentHandXY[0][0] + 60
                        - (12 - i) * cardWidth
                        + (12 - i >= 6 ? 7 * cardWidth : 0),
                    opponentHandXY[0][1]
                        + (12 - i >= 6 ? topBackImage.getHeight() - 5 : 0), 0);
            }
            // Left opponent backs run downward by one tile width and wrap into a second column
            // cardHeight - 5 pixels to the right once 12 - i reaches 6.
            for(int i = lists[1].size() - 1; i >= 0; --i) {
                g.drawImage(sideBackImage, opponentHandXY[1][0]
                    + (12 - i >= 6 ? cardHeight - 5 : 0),
                    opponentHandXY[1][1] + (12 - i) * cardWidth
                        - (12 - i >= 6 ? 7 * cardWidth : 0), 0);
            }
            // Right opponent backs run downward from index 0, mirrored, and wrap into a second
            // column from index 7.
            for(int i = 0; i < lists[3].size(); ++i) {
                drawImageRegion(g, sideBackImage, 0, 0, sideBackImage.getWidth(),
                    sideBackImage.getHeight(), Sprite.TRANS_MIRROR,
                    opponentHandXY[2][0] + (i >= 7 ? cardHeight - 5 : 0),
                    opponentHandXY[2][1] + i * cardWidth
                        - (i >= 7 ? 7 * cardWidth : 0));
            }
            // Each meld draws only its first three tiles; the wrap test k * 3 + j == 8 fires on
            // the third tile of meld 2, the second tile of meld 5 and the first tile of meld 8.
            for(int side = 1; side < 4; ++side) {
                x = meldXY[side][0];
                y = meldXY[side][1];
                for(int j = 0; j < this.table.piles[side].size(); ++j) {
                    Vector meld = (Vector)this.table.piles[side].elementAt(j);
                    int k = 0;

                    do {
                        Tile tile = (Tile)meld.elementAt(k);
                        boolean concealed = tile.concealed;
                        if(k * 3 + j == 8) {
                            switch(side) {
                                case 1:
                                    x += cardHeight - 1;
                                    y = meldXY[side][1];
                                    break;
                                case 2:
                                    x = meldXY[side][0];
                                    y += cardHeight + 3;
                                    break;
                                case 3:
                                    x -= cardHeight - 1;
                                    y = meldXY[side][1];
                                    break;
                                default:
                                    break;
                            }
                        }
                        switch(side) {
                            case 1:
                                drawCard(g, tile, x, y, true, false, 1);
                                break;
                            case 2:
                                drawCard(g, tile, x, y, true, false, 2);
                                break;
                            case 3:
                                drawCard(g, tile, x, y, true, false, 3);
                                break;
                            default:
                                break;
                        }
                        // the fourth tile of a kong sits on top of the middle one
                        if(meld.size() % 3 == 1 && k == 1) {
                            int topX = x + kongTopOffset[side][0];
                            int topY = y + kongTopOffset[side][1];
                            if(concealed) {
                                switch(side) {
                                    case 1:
                                        drawImageRegion(g, tileBackImage, 0, 0,
                                            tileBackImage.getWidth(),
                                            tileBackImage.getHeight(), Sprite.TRANS_ROT270, topX,
                                            topY);
                                        break;
                                    case 2:
                                        g.drawImage(tileBackImage, topX, topY, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    case 3:
                                        drawImageRegion(g, tileBackImage, 0, 0,
                                            tileBackImage.getWidth(),
                                            tileBackImage.getHeight(), Sprite.TRANS_ROT90, topX,
                                            topY);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                switch(side) {
                                    case 1:
                                        drawCard(g, tile, topX, topY,
                                            true, false, 1);
                                        break;
                                    case 2:
                                        drawCard(g, tile, topX, topY,
                                            true, false, 2);
                                        break;
                                    case 3:
                                        drawCard(g, tile, topX, topY,
                                            true, false, 3);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                        // Side 1 melds grow downward, side 2 leftward and side 3 upward, one tile
                        // width per tile.
                        switch(side) {
                            case 1:
                                y += cardWidth;
                                break;
                            case 2:
                                x -= tileStep[0];
                                y += tileStep[1];
                                break;
                            case 3:
                                y -= cardWidth;
                                break;
                            default:
                                break;
                        }
                    } while(++k < 3);
                }
            }
            // The extra tile of a 3n + 2 hand is shown apart from the rest, upright at the
            // drawn-tile spot.
            if(size % 3 == 2) {
                drawCard(g,
                    (Tile)this.table.handTiles.lastElement(), drawnCardX,
                    drawnCardY, false, true, 2);
            }
            x = meldRowXY[0][0];
            y = meldRowXY[0][1];

            // Draws the player's melds rightward and records every drawn tile id into
            // ctx.meldTileIds, and the kong tile id into ctx.kongTileIds; these tables are filled
            // only as this view is painted.
            for(int j = 0; j < this.table.piles[0].size(); ++j) {
                Vector meld = (Vector)this.table.piles[0].elementAt(j);
                int k = 0;

                do {
                    Tile tile = (Tile)meld.elementAt(k);
                    boolean concealed = tile.concealed;
                    if(k * 3 + j == 8) {
                        // On the same wrap condition as the opponents, the player's meld row
                        // continues 30 pixels higher.
                        y -= cardHeight + 3;
                        x = meldRowXY[0][0];
                    }
                    drawCard(g, tile, x, y, true, false, 2);
                    this.ctx.meldTileIds[j][k] = tile.tileId;
                    if(meld.size() % 3 == 1 && k == 1) {
                        int topX = x + playerKongTopOffset[0][0];
                        int topY = y + playerKongTopOffset[0][1];
                        if(concealed) {
                            g.drawImage(tileBackImage, topX, topY, Graphics.TOP | Graphics.LEFT);
                            this.ctx.kongTileIds[j][k] = tile.tileId;
                        } else {
                            drawCard(g, tile, topX, topY, true, false, 2);
                            this.ctx.kongTileIds[j][k] = tile.tileId;
                        }
                    }
                    x += tileStep[0];
                    y += tileStep[1];
                } while(++k < 3);
            }
        }
        if(this.reactTile != null) {
            drawCard(g, this.reactTile, reactTileXY[this.reactSide][0],
                reactTileXY[this.reactSide][1], true, false, 2);
        }
        // Buttons are 23 pixels wide from x = 64, and the arrow sits 7 pixels into the selected
        // one: for button 3, 71 + 69 = 140.
        int buttonX = 64;
        switch(this.choiceMode) {
            case 1: {
                int i = 0;

                do {
                    g.drawImage(
                        this.actionEnabled[i] ? actionButtons[0][i] : actionButtons[2][i],
                        buttonX, 210, Graphics.TOP | Graphics.LEFT);
                    buttonX += 23;
                } while(++i < 5);
                g.drawImage(arrowImage, 71 + 23 * this.actionSelectedIndex, 208, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 2: {
                int i = 0;

                do {
                    g.drawImage(
                        this.slots[i] == null ? actionButtons[3][i] : actionButtons[1][i],
                        buttonX, 210, Graphics.TOP | Graphics.LEFT);
                    buttonX += 23;
                } while(++i < 3);
                g.drawImage(arrowImage, 71 + 23 * this.actionSelectedIndex, 208, Graphics.TOP | Graphics.LEFT);
                break;
            }
            // Kong candidates are drawn 15 pixels apart from x = 68 with the arrow at 72 + 15 *
            // index.
            case 3: {
                int size = this.selectableCards.size();
                int cardX = 68;

                for(int i = 0; i < size; ++i) {
                    Tile tile = (Tile)this.selectableCards.elementAt(i);
                    drawCard(g, tile, cardX, 206, false, false, 2);
                    cardX += 15;
                }
                g.drawImage(arrowImage, 72 + 15 * this.actionSelectedIndex, 200, Graphics.TOP | Graphics.LEFT);
                break;
            }
            default:
                break;
        }
        if(this.bannerImage != null) {
            g.drawImage(this.bannerImage,
                bannerXY[this.bannerSide][0], bannerXY[this.bannerSide][1],
                Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Splits text into lines when the running character width reaches 220 pixels or at a newline;
     * the appended newline flushes the last line. The box is (lineHeight + 4) pixels per line with
     * a three-colour border and centred text.
     */
    private static void drawTextBox(Graphics g, String text, int unused1,
                                    int y, int unused2, int unused3) {
        int start = 0;
        int width = 0;
        Vector lines = new Vector();
        String source = text + '\n';

        // wrap at 220 pixels or at a newline
        for(int i = 0; i < source.length(); ++i) {
            if((width += font.charWidth(source.charAt(i))) >= 220
                || source.charAt(i) == '\n') {
                lines.addElement(new String(source.substring(start, i)));
                start = i;
                if(source.charAt(i) == '\n') {
                    ++start;
                }

                width = 0;
            }
        }

        String[] rows = new String[lines.size()];

        for(int i = 0; i < lines.size(); ++i) {
            rows[i] = (String)lines.elementAt(i);
        }
        int count = rows.length;
        g.setColor(0);

        // The clip matches the box, so text falling outside it is cut off.
        g.setClip(10, y - 1, 218, (GameConfig.lineHeight + 2 * 2) * count);

        g.drawRect(10, y - 1, 218, (GameConfig.lineHeight + 2 * 2) * count);
        g.setColor(11752926);
        g.drawRect(11, y, 216, (GameConfig.lineHeight + 2 * 2) * count
            - 2);

        g.setColor(7013250);
        g.fillRect(12, y + 1, 215, (GameConfig.lineHeight + 2 * 2) * count
            - 3);

        g.setColor(16776960);

        for(int i = 0; i < count; ++i) {
            g.drawString(rows[i], 120, y + 2 + GameConfig.lineHeight * i, Graphics.TOP | Graphics.HCENTER);
        }

        g.setClip(0, 0, 240, 320);
    }

    /**
     * Shows the fan list and total for a won round, or the drawn-round text when nobody won; the
     * total sums every entry, including those scrolled out of view.
     */
    private void drawResults(Graphics g) {
        drawFrame(g);
        drawTextBox(g, "按[左右软鍵]继续", 1,
            320 - 2 * GameConfig.lineHeight - 15, 220, 2);
        if(this.hasWinner) {
            // Clips the list to the visible rows and keeps it clear of a right margin as wide as
            // the label "好了".
            g.setClip(0, printArea[1], 240 - font.stringWidth("好了"),
                this.visibleRows * (GameConfig.lineHeight + 2));
            int total = 0;
            if(this.fanEntries != null && this.fanEntries.size() != 0) {
                if(this.fanEntries.size() > this.visibleRows) {
                    // With more entries than rows, every entry is drawn shifted by scrollOffset
                    // rows, and the clip hides those outside the window.
                    for(int i = 0; i < this.fanEntries.size(); ++i) {
                        Hashtable entry = (Hashtable)this.fanEntries.elementAt(i);
                        g.drawString((String)entry.get("name"), printArea[0] + 5,
                            printArea[1] + (GameConfig.lineHeight + 2) * i
                                + this.scrollOffset * (GameConfig.lineHeight + 2), Graphics.TOP | Graphics.LEFT);
                        total += ((Integer)entry.get("score")).intValue();
                    }
                } else {
                    for(int i = 0; i < this.fanEntries.size() && i < this.visibleRows; ++i) {
                        Hashtable entry = (Hashtable)this.fanEntries.elementAt(i);
                        g.drawString((String)entry.get("name"), printArea[0] + 5,
                            printArea[1] + (GameConfig.lineHeight + 2) * i, Graphics.TOP | Graphics.LEFT);
                        total += ((Integer)entry.get("score")).intValue();
                    }
                }
                g.setClip(0, 0, 240, 320);
                // The "其他" hint only appears when the list can scroll.
                if(this.fanEntries.size() > this.visibleRows) {
                    g.drawString("其他", 238,
                        320 - (GameConfig.lineHeight << 2) - 4, Graphics.BOTTOM | Graphics.RIGHT);
                }
            }
            g.setClip(0, 0, 240, 320);
            g.drawString("总计" + total + "番", 238,
                320 - GameConfig.lineHeight * 3 - 4, Graphics.BOTTOM | Graphics.RIGHT);
            // Written during painting and read by update when the results are left.
            this.fanTotal = total;
            return;
        }
        g.drawString("流局", 120, 106, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Maps the menu selection to an action, using -1 when the menu is empty or the selection is
     * past the end: 0 resumes play, 1 saves a flag in launch mode 2 and returns to the main menu
     * screen.
     */
    private void onPauseMenuSelect(ListMenu menu) {
        switch(menu.count > 0 && menu.selected < menu.count ? menu.selected : -1) {
            case 0:
                sceneId = 6;
                break;
            case 1:
                MainCanvas.loadMenuImages();
                if(MainCanvas.launchMode == 2) {
                    MainCanvas.saveData[1] = 1;
                    MainCanvas.saveRecord();
                }

                MainCanvas.toMenu();

                Xiapp.display.setCurrent(Xiapp.screen);
                break;
            default:
                break;
        }
    }

    public final void clearPending() {
        this.reactTile = null;
    }

    /**
     * Puts up the win banner, blocks the calling thread for two seconds while that frame is shown,
     * then switches to the results scene with the given fan entries and round scores.
     */
    public final void showResults(int winner, boolean selfDrawn, Vector entries,
                                  int[] scores) {
        if(winner != 0) {
            this.bannerImage = selfDrawn ? prompts[4] : prompts[0];
            this.selfDrawnWin = selfDrawn;
            // Winner is a 1-based side from 1 to 4, matching bannerXY; 0 means nobody won.
            this.bannerSide = winner - 1;
            this.hasWinner = true;
        } else {
            this.hasWinner = false;
        }

        try {
            Thread.sleep(2000L);
        } catch(InterruptedException e) {
            e.printStackTrace();
        }
        this.repaint();
        this.serviceRepaints();

        sceneId = 81;
        this.reactTile = null;
        this.fanEntries = entries;
        this.scoreTable = scores;

        // A drawn round resets the countdown and clears presetDeal; each win lowers it, so from 0
        // the fifth win in a row reaches -5 and sets presetDeal.
        if(winner == 0) {
            this.ctx.winCountdown = 0;
            this.ctx.presetDeal = false;
        } else {
            this.ctx.winCountdown--;
            if(this.ctx.winCountdown <= -5) {
                this.ctx.presetDeal = true;
            }
        }
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Picks the face from column group * 17 of the face strip: upright tiles use the up strip as
     * is, otherwise side 1 rotates it 90 degrees, side 2 uses the down strip and side 3 rotates
     * 270. A null tile draws a back, and a tile of kind 5 gets no face.
     */
    private static void drawCard(Graphics g, Tile tile, int x, int y,
                                 boolean noMarker, boolean upright, int side) {

        if(tile != null) {
            int group = tile.group;
            if(tile.kind != 5) {
                if(upright) {
                    drawImageRegion(g, upFacesImage,
                        group * cardWidth, 0,
                        cardWidth,
                        cardHeight, Sprite.TRANS_NONE, x,
                        y);
                } else {
                    switch(side) {
                        case 1:
                            drawImageRegion(g, upFacesImage,
                                group * cardWidth, 0,
                                cardWidth,
                                cardHeight, Sprite.TRANS_ROT90, x,
                                y);
                            break;
                        case 2:
                            drawImageRegion(g, downFacesImage,
                                group * cardWidth, 0,
                                cardWidth,
                                cardHeight, Sprite.TRANS_NONE, x,
                                y);
                            break;
                        case 3:
                            drawImageRegion(g, upFacesImage,
                                group * cardWidth, 0,
                                cardWidth,
                                cardHeight, Sprite.TRANS_ROT270, x,
                                y);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            g.drawImage(tileBackImage, x, y, Graphics.TOP | Graphics.LEFT);
        }

        // A revealed tile gets the select mark 5 pixels above its top, unless the caller passes
        // noMarker.
        if(tile != null && !noMarker && tile.revealed) {
            y -= 3;
            g.drawImage(selectMarkImage, x + 1, y - 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Side is 1-based, as for showBanner; clearing the banner keeps it from covering the offered
     * tile.
     */
    public final void setPendingCard(int side, Tile tile) {
        this.bannerImage = null;
        this.reactSide = side - 1;
        this.reactTile = tile;
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Wraps the kong cursor at both ends of the candidate list.
     */
    private void moveCardCursor(int step) {
        this.actionSelectedIndex += step;
        if(this.actionSelectedIndex >= this.selectableCards.size()) {
            this.actionSelectedIndex = 0;
        }

        if(this.actionSelectedIndex < 0) {
            this.actionSelectedIndex =
                this.selectableCards.size() - 1;
        }
    }

    private void moveSelectedCard(int step) {
        ItemList tiles = this.table.handTiles;
        int size = tiles.size();
        int index = tiles.indexOf(this.selectedTile);
        this.selectCard(tiles, index + step, size);
    }

    /**
     * Wraps the index into 0 to size - 1, then moves the revealed mark from the old tile to the
     * new one; needs a non-null selectedTile.
     */
    private void selectCard(ItemList tiles, int index, int size) {
        if(index >= size) {
            index = 0;
        }

        if(index < 0) {
            index = size - 1;
        }

        this.selectedTile.revealed = false;
        this.selectedTile = (Tile)tiles.elementAt(index);
        this.selectedTile.revealed = true;
    }

    /**
     * Enables the kong button only when at least one candidate has a kind and rank not yet offered
     * at this table; each new candidate is recorded, so the same set does not prompt twice.
     */
    public final void setSelectableCards(Vector tiles) {
        this.selectableCards = tiles;
        this.kongsOfferedBefore = true;

        for(int i = 0; i < tiles.size(); ++i) {
            Tile tile = (Tile)tiles.elementAt(i);
            if(MahjongScorer.findTileIn(this.offeredKongTiles, tile.kind,
                tile.rank) == null) {
                this.kongsOfferedBefore = false;
                this.offeredKongTiles.addElement(tile);
            }
        }

        if(!this.kongsOfferedBefore) {
            this.actionEnabled[1] = true;
            this.choiceMode = 1;
            this.actionSelectedIndex = 1;
        }
    }

    /**
     * Selects the last hand tile, the one just drawn, and marks it for the select mark.
     */
    public final void selectLastCard() {
        this.hasSelected = true;
        if(this.selectedTile != null) {
            this.selectedTile.revealed = false;
        }

        this.selectedTile =
            (Tile)this.table.handTiles.lastElement();

        this.selectedTile.revealed = true;
    }

    /**
     * Starts a new table: back to play mode, with no selection, no offered tile, no banner,
     * actions 0 to 3 disabled and the kong history cleared.
     */
    public final void startTable(MeldGame game) {
        this.table = game;
        sceneId = 6;
        this.choiceMode = 0;
        this.hasSelected = false;
        this.reactTile = null;
        this.bannerImage = null;
        int i = 0;

        do {
            this.actionEnabled[i] = false;
        } while(++i < 4);
        this.offeredKongTiles.removeAllElements();
    }

    /**
     * Unmarks the current slot's tiles 1 and 2, steps with wrap over indexes 0 to 2 past null
     * slots, then marks the new slot's tiles 1 and 2; at least one slot must be non-null for the
     * loop to stop.
     */
    private void moveSlot(int step) {
        if(this.actionSelectedIndex != -1) {
            this.slots[this.actionSelectedIndex][1].revealed = false;
            this.slots[this.actionSelectedIndex][2].revealed = false;
        }

        do {
            this.actionSelectedIndex += step;
            if(this.actionSelectedIndex > 2) {
                this.actionSelectedIndex = 0;
            }

            if(this.actionSelectedIndex < 0) {
                this.actionSelectedIndex = 2;
            }
        } while(this.slots[this.actionSelectedIndex] == null);

        this.slots[this.actionSelectedIndex][1].revealed = true;
        this.slots[this.actionSelectedIndex][2].revealed = true;
    }

    /**
     * Enables one action button; the cursor jumps to it unless the win button was already enabled,
     * so win keeps the focus.
     */
    public final void enableOption(int option) {
        boolean firstEnabled = this.actionEnabled[0];
        this.actionEnabled[option] = true;
        this.choiceMode = 1;
        if(!firstEnabled) {
            this.actionSelectedIndex = option;
        }
    }

    /**
     * Counts the non-null entries among the first three options and remembers the last one; the
     * cursor moves to the slot button only when neither win nor pung is enabled.
     */
    public final void setSlots(Tile[][] options) {
        this.slotCount = 0;
        int i = 0;

        do {
            if(options[i] != null) {
                this.lastSlotIndex = i;
                ++this.slotCount;
            }
        } while(++i < 3);

        this.slots = options;

        this.actionEnabled[3] = true;
        this.choiceMode = 1;
        if(!this.actionEnabled[0] && !this.actionEnabled[2]) {
            this.actionSelectedIndex = 3;
        }
    }

    /**
     * Shows banner prompts[promptIndex] at the 1-based side and paints at once.
     */
    public final void showBanner(int side, int promptIndex) {
        this.bannerImage = prompts[promptIndex];
        this.bannerSide = side - 1;
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Draws the table view: the opponents' hands as backs from handXY[1..3], wrapping after 7
     * tiles, and their melds left to right from meldRowXY, also recording the meld tile ids.
     */
    private void drawTable(Graphics g) {
        g.setColor(10828584);
        g.fillRect(0, 0, 240, 320);

        drawFrame(g);

        if(this.ctx.round.hands[0] != null) {
            ItemList[] lists = this.ctx.round.hands;

            for(int side = 1; side < 4; ++side) {
                g.setColor(255 << 16);
                int size = side != 0 ? lists[side].size()
                    : this.table.handTiles.size();
                int count = size % 3 != 2 ? size : size - 1;
                int x = handXY[side][0] + (count != 16 ? 3 : 0);
                int y = handXY[side][1];

                for(int i = count - 1; i >= 0; --i) {
                    if(i == count - 8) {
                        y += cardHeight + 2;
                        x = handXY[side][0];
                    }
                    g.drawImage(tileBackImage, x, y, Graphics.TOP | Graphics.LEFT);
                    x -= tileStep[0];
                }
            }

            for(int side = 1; side < 4; ++side) {
                int x = meldRowXY[side][0];
                int y = meldRowXY[side][1];

                for(int j = 0; j < this.table.piles[side].size(); ++j) {
                    Vector meld = (Vector)this.table.piles[side].elementAt(j);
                    int k = 0;

                    do {
                        Tile tile = (Tile)meld.elementAt(k);
                        // On the same wrap condition as the play view, the meld row continues 28
                        // pixels higher and 5 pixels further right.
                        if(k * 3 + j == 8) {
                            y -= cardHeight + 1;
                            x = meldRowXY[side][0] + 5;
                        }
                        drawCard(g, tile, x, y, true, false, 2);

                        this.ctx.meldTileIds[j][k] = tile.tileId;
                        x += tileStep[0];
                        y += tileStep[1];
                    } while(++k < 3);
                }
            }
        }
    }

    /**
     * Fills the screen and draws three nested border rectangles one pixel apart.
     */
    private static void drawFrame(Graphics g) {
        g.setColor(11141120);
        g.fillRect(0, 2, 240, 320 - 2);

        g.setColor(0);
        g.drawRect(0, 0, 240, 320);
        g.setColor(11752926);
        g.drawRect(1, 1, 240 - 2, 320 - 2);
        g.setColor(7013250);
        g.drawRect(2, 2, 240 - 4, 320 - 4);
    }

    private static void drawImageRegion(Graphics g, Image image, int srcX,
                                        int srcY, int width, int height, int transform,
                                        int x, int y) {
        // rotated transforms swap width and height
        if(transform < 4) {
            g.setClip(x, y, width, height);
            g.clipRect(x, y, width, height);
        } else {
            g.setClip(x, y, height, width);
            g.clipRect(x, y, height, width);
        }
        // Draws with anchor 0, which means top left, then leaves the clip at the full 240x320
        // screen whatever the caller had set.
        g.drawRegion(image, srcX, 0, width, height, transform, x, y, 0);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Returns null when the image cannot be created and prints the failing path.
     */
    private static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch(Exception exception) {
            System.out.println("注意，请注意..." + path + "图片有问题");
            return null;
        }
    }

}
