import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements GameConfig {
    // 0: start, 6: playing, 62: table view, 81: results, 82: score sheet, 89: menu, 102: paused
    private static int boxType = 0;

    private boolean needsUpdate;
    public boolean justWon;
    private int animFrame;
    private int scrollOffset;
    public boolean playerWon;
    private GameContext ctx;
    private MeldGame table;
    private int drawFrame;
    private Vector rankings;
    private int[] scoreTable;
    private Tile selectedTile;
    private boolean hasSelected;
    private Tile reactTile;
    private int reactSide;
    private int resultIndex;
    private Image interAnimImage;
    private boolean attrDranwed;
    private boolean[] actionEnabled = { false, false, false, false, true };
    private int actionSelectedIndex;
    private Tile[][] slots;
    private int slotSelecterdIndex;
    private int slotIndex2;
    private Vector selectCard;
    private boolean chowSelectEnable;
    private ItemList cardList;
    private static Image cpoyImage1;
    private static Image xbHeadImage;
    private static Image downImage;
    private static Image exDrag;
    private static Image upImage;
    private static Image xbIcon;
    private static Image exJump;
    private static Image downImage1;
    private static Image cpoyImage;
    private static Image exUseCardAnima;
    private static String[] names =
        {
            " 左邻", " 对家", " 右舍"
    };
    private static Image[] prompts = new Image[5];

    private static Image[][] cards = new Image[4][5];
    private int visibleRows;

    private int roundCount = 0;

    private byte frame = 0;

    private int keyBuff;

    private boolean Detect;
    public int toPlayerIndex = 0;

    private String names1[];
    private static Image inBackImage;
    private static int imageDx = 153;
    private static int dx = 0;
    private static int dy = 0;
    private static int defX = 0;
    private static int inBackColor = imageDx << 24;

    private static Image shoIcon;
    private ListMenu ListMenu;
    private boolean showMenu = true;
    private static int savedState;

    private static int cardWidth = 17;
    private static int descHeight = 27;
    private static int toPlayer = 180;
    private static int toPlayerY = 245;

    private static int[][] cardheapFromTo = {
            {
                    80, 10
    }, {
            10, 113
    }, {
            200, 103
    }};

    private static int[][] fromFront =
        {
            {}, {
            0, 90
    }, {
            143, 0
    }, {
            218, 183
    }};

    private static int[][] cardMove =
        {
            {
                    0, -descHeight + 25
    }, {
            descHeight - 25, 0
    }, {
            0, descHeight - 25
    }, {
            -descHeight + 25, 0
    }};

    private static int[] handArea =
        {
            75 - cardWidth, 70
    };
    private static int[] printArea = {
        8, 8, 112, 90
    };

    private static int[][] pageBeginXY = {
            { 115, 294 - 54 }, { 40, 135 }, { 127, 40 }, { 174, 135 }
    };

    private static int[][] handPai = {
            { 151, 240 + 10 }, { 147, 5 }, { 147, 65 }, { 147, 120 }
    };

    private static int[][] handPai1 = {
            { 56, 274 }, { 50, 23 }, { 50, 93 }, { 50, 138 }
    };

    private static int[] PaiJian = {
            cardWidth, 0
    };
    private static int[][] resultWH = {
            {
                    156, 240
    }, {
            20, 185
    }, {
            40, 30
    }, {
            195, 83
    }};
    private static int[][] dyX = {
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

    private static int[][] huigongXY = {
            {
                    0, -2
    }, {
            0, -2
    }, {
            0, -2
    }, {
            0, -2
    }};

    private int cardsPerRow = 8;
    private int[][] initialScores = {
            { 10000, 10000, 10000, 10000 }, { 20000, 20000, 20000, 20000 },
            { 30000, 30000, 30000, 30000 }, { 40000, 40000, 40000, 40000 },
            { 50000, 50000, 50000, 50000 }, { 60000, 60000, 60000, 60000 },
            { 70000, 70000, 70000, 70000 }, { 80000, 80000, 80000, 80000 }
    };

    static {
        new Random();
    }

    public GameScreen(GameContext context) {
        this.setFullScreenMode(true);
        this.ctx = context;
        this.slots = new Tile[3][];
        this.selectCard = new Vector();
        this.cardList = new ItemList();
        this.visibleRows = 9;

        if(this.ListMenu == null) {
            String[] items = new String[] {
                    "继续游戏", "退出游戏"
            };
            this.ListMenu = new ListMenu(items, 120, 160, items.length, 1);
            ListMenu menu = this.ListMenu;
            menu.y = (320 - (menu.cellHeight
                * menu.visibleRows + 16)) / 2;
            menu.x = (240 - (menu.cellWidth
                * menu.columns + 8)) / 2;
        }

        if(shoIcon == null) {
            shoIcon = loadImage("/keep.png");
        }

        if(inBackImage == null) {
            inBackImage = loadImage("/m" + this.toPlayerIndex + ".png");
        }

        if(xbIcon == null) {
            xbIcon = loadImage("/dealer.png");
        }

        if(exJump == null) {
            exJump = loadImage("/door.png");
        }

        if(exDrag == null) {
            exDrag = loadImage("/xdown.png");
        }

        if(downImage == null) {
            downImage = loadImage("/arrow.png");
        }

        if(cpoyImage == null) {
            cpoyImage = loadImage("/leftcro.png");
        }

        if(exUseCardAnima == null) {
            exUseCardAnima = loadImage("/bkcro.png");
        }

        if(upImage == null) {
            upImage = loadImage("/backacro.png");
        }

        if(downImage1 == null) {
            downImage1 = loadImage("/action.png");
        }

        if(cpoyImage1 == null) {
            cpoyImage1 = loadImage("/down.png");
        }

        if(xbHeadImage == null) {
            xbHeadImage = loadImage("/up.png");
        }

        for(int i = 0; i < prompts.length; ++i) {
            prompts[i] = loadImage("/star" + i + ".png");
        }

        // cut the action strip into 23x17 buttons
        Image[] buttons = new Image[16];

        for(int i = 0; i < buttons.length; ++i) {
            buttons[i] = Image.createImage(23, 17);
            Graphics buttonGraphics = buttons[i].getGraphics();
            buttonGraphics.drawImage(downImage1, -(23 * i), 0, 20);
        }

        int[] groupStarts = new int[] {
                0, 5, 8, 13, 16
        };
        int next = 0;

        for(int group = 0; group < 4; ++group) {
            for(int i = 0; i < groupStarts[group + 1] - groupStarts[group]; ++i) {
                cards[group][i] = buttons[next++];
            }
        }

        this.showMenu = true;
        boxType = 0;
    }

    public final void update() {
        if(this.Detect) {
            int key = this.keyBuff;
            switch(boxType) {
                case 62:
                    boxType = 6;
                    break;
                case 81:
                    switch(key) {
                        case 1:
                        case 50:
                            if(this.rankings.size() > this.visibleRows) {
                                ++this.scrollOffset;
                                if(this.scrollOffset > 0) {
                                    this.scrollOffset = 0;
                                }
                            }

                            this.repaint();
                            break;
                        case 2:
                        case 56:
                            if(this.rankings.size() > this.visibleRows) {
                                --this.scrollOffset;
                                if(this.scrollOffset < this.visibleRows
                                    - this.rankings.size()) {
                                    this.scrollOffset = this.visibleRows
                                        - this.rankings.size();
                                }
                            }
                            break;
                        case 6:
                        case 7:
                            boxType = 82;
                            if(this.playerWon) {
                                if(this.ctx.scoreTable[this.toPlayerIndex][0]
                                    > this.ctx.bestScore) {
                                    this.ctx.bestScore = this.ctx.scoreTable[this.toPlayerIndex][0];
                                }

                                this.ctx.totalScore += this.animFrame;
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

                            this.interAnimImage = null;
                            break;
                        default:
                            break;
                    }
                    break;
                case 82:
                    switch(key) {
                        case 6:
                        case 7:
                        case 53:
                            boxType = 6;
                            this.ctx.nextRound();
                            break;
                        default:
                            break;
                    }
                    break;
                case 83:
                    boxType = 81;
                    break;
                case 89:
                    if(this.ListMenu.visible) {
                        switch(key) {
                            case 1:
                            case 3:
                            case 50:
                            case 52:
                                if(this.ListMenu.rowCount > 1) {
                                    if(this.ListMenu.topIndex > 0
                                        && this.ListMenu.selected
                                        - this.ListMenu.topIndex <= this.ListMenu.visibleRows
                                        / 2) {
                                        this.ListMenu.topIndex--;
                                    }

                                    if(this.ListMenu.selected
                                        >= this.ListMenu.columns) {
                                        this.ListMenu.selected -= this.ListMenu.columns;
                                    } else {
                                        this.ListMenu.selected = this.ListMenu.rowCount
                                            - 1;
                                        if(this.ListMenu.visibleRows
                                            > this.ListMenu.rowCount) {
                                            this.ListMenu.topIndex = this.ListMenu.rowCount
                                                - this.ListMenu.items.length;
                                        } else {
                                            this.ListMenu.topIndex = this.ListMenu.rowCount
                                                - this.ListMenu.visibleRows;
                                        }
                                    }
                                }
                                break;
                            case 2:
                            case 4:
                            case 54:
                            case 56:
                                if(this.ListMenu.rowCount > 1) {
                                    if(this.ListMenu.rowCount
                                        - this.ListMenu.topIndex
                                        > this.ListMenu.visibleRows
                                        && this.ListMenu.selected
                                        - this.ListMenu.topIndex >= this.ListMenu.visibleRows
                                        / 2) {
                                        this.ListMenu.topIndex++;
                                    }

                                    if(this.ListMenu.selected
                                        < (this.ListMenu.rowCount
                                        - 1)
                                        * this.ListMenu.columns) {
                                        this.ListMenu.selected += this.ListMenu.columns;
                                    } else {
                                        this.ListMenu.selected = 0;
                                        this.ListMenu.topIndex = 0;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    if(key == 5 || key == 53) {
                        this.OnListMenuEvent(this.ListMenu);
                    }
                    break;
                case 102:
                    boxType = savedState;
                    savedState = 0;
                    if(MainCanvas.soundOn && MainCanvas.music != null) {
                        MainCanvas.music.play();
                    }
                    break;
                case 6:
                    if(key == 6) {
                        boxType = 89;
                        break;
                    }
                    if(key == 49) {
                        boxType = 62;
                        this.interAnimImage = null;
                        this.repaint();
                        this.serviceRepaints();
                        break;
                    }
                    switch(this.drawFrame) {
                        case 0:
                            if(this.hasSelected && this.table.handTiles != null
                                && this.table.handTiles.size() % 3 == 2) {
                                this.interAnimImage = null;
                                ItemList tiles = this.table.handTiles;
                                int size = tiles.size();
                                int index = tiles.indexOf(this.selectedTile);
                                switch(key) {
                                    case 1:
                                    case 50:
                                        if(size > 8 && index < 7 - (14 - size)) {
                                            this.selectCard(tiles, index + 7, size);
                                        }
                                        break;
                                    case 2:
                                    case 56:
                                        if(size > 8 && index >= 7) {
                                            this.selectCard(tiles, index - 7, size);
                                        }
                                        break;
                                    case 3:
                                    case 52:
                                        this.moveSelectedCard(-1);
                                        break;
                                    case 4:
                                    case 54:
                                        this.moveSelectedCard(1);
                                        break;
                                    case 5:
                                    case 6:
                                    case 53:
                                        if(!this.justWon) {
                                            this.hasSelected = false;
                                            this.chowSelectEnable = false;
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
                                case 52:
                                    this.moveMenuCursor(-1);
                                    break;
                                case 4:
                                case 54:
                                    this.moveMenuCursor(1);
                                    break;
                                case 5:
                                case 6:
                                case 53:
                                    for(int i = 0;
                                        i < this.actionEnabled.length
                                            - 1; ++i) {
                                        this.actionEnabled[i] = false;
                                    }

                                    this.drawFrame = 0;
                                    int action = this.actionSelectedIndex;
                                    this.actionSelectedIndex = 0;
                                    switch(action) {
                                        case 0:
                                            this.ctx.newGame();
                                            this.playerWon = true;
                                            this.reactTile = null;
                                            break;
                                        case 1:
                                            if(this.selectCard.size() == 1) {
                                                this.selectCard.removeAllElements();
                                                this.ctx.setAction(1);
                                                if(this.selectedTile
                                                    != null) {
                                                    this.selectedTile.revealed = false;
                                                    this.selectedTile = null;
                                                }

                                                this.reactTile = null;
                                                break;
                                            }

                                            this.drawFrame = 3;
                                            this.countCards(0);
                                            break;
                                        case 2:
                                            this.ctx.giveUp();
                                            this.reactTile = null;
                                            break;
                                        case 3:
                                            if(this.slotSelecterdIndex == 1) {
                                                this.ctx.playSlot(this.slots[this.slotIndex2]);
                                                this.reactTile = null;
                                                break;
                                            }

                                            this.drawFrame = 2;
                                            this.actionSelectedIndex = -1;
                                            this.moveSlot(1);
                                            break;
                                        case 4:
                                            this.ctx.quit();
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
                                case 52:
                                    this.moveSlot(-1);
                                    break;
                                case 4:
                                case 54:
                                    this.moveSlot(1);
                                    break;
                                case 5:
                                case 6:
                                case 53:
                                    this.drawFrame = 0;
                                    this.slotIndex2 = 0;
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
                                case 52:
                                    this.countCards(-1);
                                    break;
                                case 4:
                                case 54:
                                    this.countCards(1);
                                    break;
                                case 5:
                                case 6:
                                case 53:
                                    this.drawFrame = 0;
                                    this.selectCard.removeAllElements();
                                    this.ctx.setAction(this.actionSelectedIndex + 1);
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
            this.Detect = false;
        }

        ++this.frame;
        if(this.frame > 100) {
            this.frame = 0;
        }

        switch(boxType) {
            case 0:
                if(this.showMenu) {
                    ++this.roundCount;
                    this.showMenu = false;
                    this.needsUpdate = false;
                    this.toPlayerIndex = 0;
                    boxType = 6;
                    this.names1 = new String[3];

                    for(int i = 0; i < this.names1.length; ++i) {
                        this.names1[i] = names[i];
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
        this.repaint();
        this.serviceRepaints();
    }

    public final void paint(Graphics g) {
        try {
            g.setFont(font);
            switch(boxType) {
                case 62:
                    this.drawTable(g);
                    return;
                case 81:
                    this.drawResults(g);
                    return;
                case 82:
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

                    for(int i = 0; i < 3; ++i) {
                        g.drawString(this.names1[i], 20,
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
                    this.ListMenu.paint(g);
                    return;
                case 102:
                    MainCanvas.drawHint(g);
                    return;
                default:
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

    public final void showNotify() {
        MainCanvas.idleTicks = 0;
    }

    public final void hideNotify() {
        if(MainCanvas.idleTicks < 2) {
            return;
        }

        if(boxType != 102) {
            savedState = boxType;
            boxType = 102;
            if(MainCanvas.soundOn && MainCanvas.music != null) {
                MainCanvas.music.stop();
            }
        }
    }

    public final void keyPressed(int keyCode) {
        this.keyBuff = Math.abs(keyCode);
        this.Detect = true;
    }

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

    private void drawGame(Graphics g) {
        g.drawImage(inBackImage, 120, 160, 3);
        int color = inBackColor;

        // translucent overlay over the whole screen
        int[] overlay = new int[240 * 320];
        for(int i = 0; i < overlay.length; ++i) {
            overlay[i] = color;
        }

        g.drawRGB(overlay, 0, 240, 0, 0, 240, 320, true);

        g.drawImage(xbIcon, dyX[ctx.dealerSeat - 1][0], dyX[ctx.dealerSeat - 1][1], 20);
        g.drawImage(exJump, doorXY[ctx.doorSide() - 1][0],
            doorXY[ctx.doorSide() - 1][1], 20);

        if(table != null) {
            int endX = 0;
            if(this.table.hand.size() / this.cardsPerRow >= 4) {
                endX = (this.table.hand.size() / this.cardsPerRow - 4)
                    * (descHeight - 5);
            }

            g.setClip(handArea[0], handArea[1],
                cardWidth * this.cardsPerRow, descHeight * 5);

            for(int i = 0; i < this.table.hand.size(); ++i) {
                Tile tile = (Tile)this.table.hand.elementAt(i);
                int x = handArea[0] + i % this.cardsPerRow * cardWidth;
                int y = handArea[1]
                    + i / this.cardsPerRow * (descHeight - 5) - endX;
                if(y >= handArea[1]) {
                    drawCard(g, tile, x, y, true, false, 2);
                }
            }
            g.setClip(0, 0, 240, 320);
        }
        if(ctx.round.hands[0] != null) {
            ItemList[] lists = this.ctx.round.hands;
            int size = this.table.handTiles.size();
            int count = size % 3 != 2 ? size : size - 1;
            int x = handPai[0][0] + (count != 16 ? 3 : 0);
            int y = handPai[0][1];
            int step = PaiJian[0];

            for(int i = count - 1; i >= 0; --i) {
                if(i == count - 1 - 7) {
                    y += descHeight + 3;
                    x = handPai[0][0];
                }
                Tile tile = (Tile)this.table.handTiles.elementAt(i);
                if(tile != null) {
                    drawCard(g, tile, x, y, false, true, 2);
                }
                x -= step;
            }

            for(int i = lists[2].size() - 1; i >= 0; --i) {
                g.drawImage(exUseCardAnima,
                    cardheapFromTo[0][0] + 60
                        - (12 - i) * cardWidth
                        + (12 - i >= 6 ? 7 * cardWidth : 0),
                    cardheapFromTo[0][1]
                        + (12 - i >= 6 ? exUseCardAnima.getHeight() - 5 : 0), 0);
            }
            for(int i = lists[1].size() - 1; i >= 0; --i) {
                g.drawImage(cpoyImage, cardheapFromTo[1][0]
                    + (12 - i >= 6 ? descHeight - 5 : 0),
                    cardheapFromTo[1][1] + (12 - i) * cardWidth
                        - (12 - i >= 6 ? 7 * cardWidth : 0), 0);
            }
            for(int i = 0; i < lists[3].size(); ++i) {
                drawImageRegion(g, cpoyImage, 0, 0, cpoyImage.getWidth(),
                    cpoyImage.getHeight(), 2,
                    cardheapFromTo[2][0] + (i >= 7 ? descHeight - 5 : 0),
                    cardheapFromTo[2][1] + i * cardWidth
                        - (i >= 7 ? 7 * cardWidth : 0));
            }
            for(int side = 1; side < 4; ++side) {
                x = fromFront[side][0];
                y = fromFront[side][1];
                for(int j = 0; j < this.table.piles[side].size(); ++j) {
                    Vector meld = (Vector)this.table.piles[side].elementAt(j);
                    int k = 0;

                    do {
                        Tile tile = (Tile)meld.elementAt(k);
                        boolean concealed = tile.exposed;
                        if(k * 3 + j == 8) {
                            switch(side) {
                                case 1:
                                    x += descHeight - 1;
                                    y = fromFront[side][1];
                                    break;
                                case 2:
                                    x = fromFront[side][0];
                                    y += descHeight + 3;
                                    break;
                                case 3:
                                    x -= descHeight - 1;
                                    y = fromFront[side][1];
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
                            int topX = x + cardMove[side][0];
                            int topY = y + cardMove[side][1];
                            if(concealed) {
                                switch(side) {
                                    case 1:
                                        drawImageRegion(g, upImage, 0, 0,
                                            upImage.getWidth(),
                                            upImage.getHeight(), 6, topX,
                                            topY);
                                        break;
                                    case 2:
                                        g.drawImage(upImage, topX, topY, 20);
                                        break;
                                    case 3:
                                        drawImageRegion(g, upImage, 0, 0,
                                            upImage.getWidth(),
                                            upImage.getHeight(), 5, topX,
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

                        switch(side) {
                            case 1:
                                y += cardWidth;
                                break;
                            case 2:
                                x -= PaiJian[0];
                                y += PaiJian[1];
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
            if(size % 3 == 2) {
                drawCard(g,
                    (Tile)this.table.handTiles.lastElement(), toPlayer,
                    toPlayerY, false, true, 2);
            }
            x = handPai1[0][0];
            y = handPai1[0][1];

            for(int j = 0; j < this.table.piles[0].size(); ++j) {
                Vector meld = (Vector)this.table.piles[0].elementAt(j);
                int k = 0;

                do {
                    Tile tile = (Tile)meld.elementAt(k);
                    boolean concealed = tile.exposed;
                    if(k * 3 + j == 8) {
                        y -= descHeight + 3;
                        x = handPai1[0][0];
                    }
                    drawCard(g, tile, x, y, true, false, 2);
                    this.ctx.claimedTiles[j][k] = tile.tileId;
                    if(meld.size() % 3 == 1 && k == 1) {
                        int topX = x + huigongXY[0][0];
                        int topY = y + huigongXY[0][1];
                        if(concealed) {
                            g.drawImage(upImage, topX, topY, 20);
                            this.ctx.waitingTiles[j][k] = tile.tileId;
                        } else {
                            drawCard(g, tile, topX, topY, true, false, 2);
                            this.ctx.waitingTiles[j][k] = tile.tileId;
                        }
                    }
                    x += PaiJian[0];
                    y += PaiJian[1];
                } while(++k < 3);
            }
        }
        if(this.reactTile != null) {
            drawCard(g, this.reactTile, resultWH[this.reactSide][0],
                resultWH[this.reactSide][1], true, false, 2);
        }
        int buttonX = 64;
        switch(this.drawFrame) {
            case 1: {
                int i = 0;

                do {
                    g.drawImage(
                        this.actionEnabled[i] ? cards[0][i] : cards[2][i],
                        buttonX, 210, 20);
                    buttonX += 23;
                } while(++i < 5);
                g.drawImage(downImage, 71 + 23 * this.actionSelectedIndex, 208, 20);
                break;
            }
            case 2: {
                int i = 0;

                do {
                    g.drawImage(
                        this.slots[i] == null ? cards[3][i] : cards[1][i],
                        buttonX, 210, 20);
                    buttonX += 23;
                } while(++i < 3);
                g.drawImage(downImage, 71 + 23 * this.actionSelectedIndex, 208, 20);
                break;
            }
            case 3: {
                int size = this.selectCard.size();
                int cardX = 68;

                for(int i = 0; i < size; ++i) {
                    Tile tile = (Tile)this.selectCard.elementAt(i);
                    drawCard(g, tile, cardX, 206, false, false, 2);
                    cardX += 15;
                }
                g.drawImage(downImage, 72 + 15 * this.actionSelectedIndex, 200, 20);
                break;
            }
            default:
                break;
        }
        if(this.interAnimImage != null) {
            g.drawImage(this.interAnimImage,
                pageBeginXY[this.resultIndex][0], pageBeginXY[this.resultIndex][1],
                20);
        }
    }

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
            g.drawString(rows[i], 120, y + 2 + GameConfig.lineHeight * i, 17);
        }

        g.setClip(0, 0, 240, 320);
    }

    private void drawResults(Graphics g) {
        drawFrame(g);
        drawTextBox(g, "按[左右软鍵]继续", 1,
            320 - 2 * GameConfig.lineHeight - 15, 220, 2);
        if(this.attrDranwed) {
            g.setClip(0, printArea[1], 240 - font.stringWidth("好了"),
                this.visibleRows * (GameConfig.lineHeight + 2));
            int total = 0;
            if(this.rankings != null && this.rankings.size() != 0) {
                if(this.rankings.size() > this.visibleRows) {
                    for(int i = 0; i < this.rankings.size(); ++i) {
                        Hashtable entry = (Hashtable)this.rankings.elementAt(i);
                        g.drawString((String)entry.get("name"), printArea[0] + 5,
                            printArea[1] + (GameConfig.lineHeight + 2) * i
                                + this.scrollOffset * (GameConfig.lineHeight + 2), 20);
                        total += ((Integer)entry.get("score")).intValue();
                    }
                } else {
                    for(int i = 0; i < this.rankings.size() && i < this.visibleRows; ++i) {
                        Hashtable entry = (Hashtable)this.rankings.elementAt(i);
                        g.drawString((String)entry.get("name"), printArea[0] + 5,
                            printArea[1] + (GameConfig.lineHeight + 2) * i, 20);
                        total += ((Integer)entry.get("score")).intValue();
                    }
                }
                g.setClip(0, 0, 240, 320);
                if(this.rankings.size() > this.visibleRows) {
                    g.drawString("其他", 238,
                        320 - (GameConfig.lineHeight << 2) - 4, 40);
                }
            }
            g.setClip(0, 0, 240, 320);
            g.drawString("总计" + total + "番", 238,
                320 - GameConfig.lineHeight * 3 - 4, 40);
            this.animFrame = total;
            return;
        }
        g.drawString("流局", 120, 106, 20);
    }

    private void OnListMenuEvent(ListMenu menu) {
        switch(menu.count > 0 && menu.selected < menu.count ? menu.selected : -1) {
            case 0:
                boxType = 6;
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

    public final void showResults(int winner, boolean won, Vector entries,
                                  int[] scores) {
        if(winner != 0) {
            this.interAnimImage = won ? prompts[4] : prompts[0];
            this.justWon = won;
            this.resultIndex = winner - 1;
            this.attrDranwed = true;
        } else {
            this.attrDranwed = false;
        }

        try {
            Thread.sleep(2000L);
        } catch(InterruptedException e) {
            e.printStackTrace();
        }
        this.repaint();
        this.serviceRepaints();

        boxType = 81;
        this.reactTile = null;
        this.rankings = entries;
        this.scoreTable = scores;

        if(winner == 0) {
            this.ctx.dealer = 0;
            this.ctx.broken = false;
        } else {
            this.ctx.dealer--;
            if(this.ctx.dealer <= -5) {
                this.ctx.broken = true;
            }
        }
        this.repaint();
        this.serviceRepaints();
    }

    private static void drawCard(Graphics g, Tile tile, int x, int y,
                                 boolean noMarker, boolean upright, int side) {

        if(tile != null) {
            int group = tile.group;
            if(tile.kind != 5) {
                if(upright) {
                    drawImageRegion(g, xbHeadImage,
                        group * cardWidth, 0,
                        cardWidth,
                        descHeight, 0, x,
                        y);
                } else {
                    switch(side) {
                        case 1:
                            drawImageRegion(g, xbHeadImage,
                                group * cardWidth, 0,
                                cardWidth,
                                descHeight, 5, x,
                                y);
                            break;
                        case 2:
                            drawImageRegion(g, cpoyImage1,
                                group * cardWidth, 0,
                                cardWidth,
                                descHeight, 0, x,
                                y);
                            break;
                        case 3:
                            drawImageRegion(g, xbHeadImage,
                                group * cardWidth, 0,
                                cardWidth,
                                descHeight, 6, x,
                                y);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            g.drawImage(upImage, x, y, 20);
        }

        if(tile != null && !noMarker && tile.revealed) {
            y -= 3;
            g.drawImage(exDrag, x + 1, y - 2, 20);
        }
    }

    public final void setPendingCard(int side, Tile tile) {
        this.interAnimImage = null;
        this.reactSide = side - 1;
        this.reactTile = tile;
        this.repaint();
        this.serviceRepaints();
    }

    private void countCards(int step) {
        this.actionSelectedIndex += step;
        if(this.actionSelectedIndex >= this.selectCard.size()) {
            this.actionSelectedIndex = 0;
        }

        if(this.actionSelectedIndex < 0) {
            this.actionSelectedIndex =
                this.selectCard.size() - 1;
        }
    }

    private void moveSelectedCard(int step) {
        ItemList tiles = this.table.handTiles;
        int size = tiles.size();
        int index = tiles.indexOf(this.selectedTile);
        this.selectCard(tiles, index + step, size);
    }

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

    public final void setSelectableCards(Vector tiles) {
        this.selectCard = tiles;
        this.chowSelectEnable = true;

        for(int i = 0; i < tiles.size(); ++i) {
            Tile tile = (Tile)tiles.elementAt(i);
            if(MahjongScorer.findTileIn(this.cardList, tile.kind,
                tile.rank) == null) {
                this.chowSelectEnable = false;
                this.cardList.addElement(tile);
            }
        }

        if(!this.chowSelectEnable) {
            this.actionEnabled[1] = true;
            this.drawFrame = 1;
            this.actionSelectedIndex = 1;
        }
    }

    public final void selectLastCard() {
        this.hasSelected = true;
        if(this.selectedTile != null) {
            this.selectedTile.revealed = false;
        }

        this.selectedTile =
            (Tile)this.table.handTiles.lastElement();

        this.selectedTile.revealed = true;
    }

    public final void startTable(MeldGame game) {
        this.table = game;
        boxType = 6;
        this.drawFrame = 0;
        this.hasSelected = false;
        this.reactTile = null;
        this.interAnimImage = null;
        int i = 0;

        do {
            this.actionEnabled[i] = false;
        } while(++i < 4);
        this.cardList.removeAllElements();
    }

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

    public final void enableOption(int option) {
        boolean firstEnabled = this.actionEnabled[0];
        this.actionEnabled[option] = true;
        this.drawFrame = 1;
        if(!firstEnabled) {
            this.actionSelectedIndex = option;
        }
    }

    public final void setSlots(Tile[][] options) {
        this.slotSelecterdIndex = 0;
        int i = 0;

        do {
            if(options[i] != null) {
                this.slotIndex2 = i;
                ++this.slotSelecterdIndex;
            }
        } while(++i < 3);

        this.slots = options;

        this.actionEnabled[3] = true;
        this.drawFrame = 1;
        if(!this.actionEnabled[0] && !this.actionEnabled[2]) {
            this.actionSelectedIndex = 3;
        }
    }

    public final void showBanner(int side, int promptIndex) {
        this.interAnimImage = prompts[promptIndex];
        this.resultIndex = side - 1;
        this.repaint();
        this.serviceRepaints();
    }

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
                int x = handPai[side][0] + (count != 16 ? 3 : 0);
                int y = handPai[side][1];

                for(int i = count - 1; i >= 0; --i) {
                    if(i == count - 8) {
                        y += descHeight + 2;
                        x = handPai[side][0];
                    }
                    g.drawImage(upImage, x, y, 20);
                    x -= PaiJian[0];
                }
            }

            for(int side = 1; side < 4; ++side) {
                int x = handPai1[side][0];
                int y = handPai1[side][1];

                for(int j = 0; j < this.table.piles[side].size(); ++j) {
                    Vector meld = (Vector)this.table.piles[side].elementAt(j);
                    int k = 0;

                    do {
                        Tile tile = (Tile)meld.elementAt(k);
                        if(k * 3 + j == 8) {
                            y -= descHeight + 1;
                            x = handPai1[side][0] + 5;
                        }
                        drawCard(g, tile, x, y, true, false, 2);

                        this.ctx.claimedTiles[j][k] = tile.tileId;
                        x += PaiJian[0];
                        y += PaiJian[1];
                    } while(++k < 3);
                }
            }
        }
    }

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
        g.drawRegion(image, srcX, 0, width, height, transform, x, y, 0);
        g.setClip(0, 0, 240, 320);
    }

    private static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch(Exception exception) {
            System.out.println("注意，请注意..." + path + "图片有问题");
            return null;
        }
    }

}
