/*
 * Runs one table of a four-seat trick-taking card game on a 240x320 canvas as a numbered state
 * machine. handleKey takes input for the current state and also runs the game steps, so dealing
 * and computer plays advance one step per call. tick runs the timed dialog chain, and paint draws
 * the current state. States change only through the static nextState, which applyPendingState
 * copies into state before running that state's entry action. Card data lives in the HandPlanner
 * table: per-seat bitmasks in cells and playedCards, with two bits per rank, and the human's cards
 * as short codes in handCodes, whose sign bit marks a selected card. A round moves through state
 * 12 (deal), optionally 18, then 16 or 7 (bury), 10, 14 (tricks) and 9 (settle), with 13 when
 * nobody declares.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// 标准拖拉机（主界面） 
public final class TractorScreen implements GameConfig {
	
	/**
	 * Read by handleKey, tick and paint; changed only through nextState and applyPendingState,
	 * except state 100, which restores GameMidlet.resumeState.
	 */
	public int state; // 当前状态
	private byte[] characterFrames;// 三个人物的动画帧
	/**
	 * Has three uses. While dealing it is the index 0..24 into dealOrder of the next card. In
	 * state 14 it counts down 10 calls between a computer play and passing the turn. In state 9 it
	 * is 0 until the round has been settled once.
	 */
	private int dealIndex; // 发牌序号（出牌时作电脑延时计数）
	/**
	 * Counts handleKey calls in state 12; a card is dealt on the call that finds it at 2, so one
	 * card every third call.
	 */
	private int elapsedFrames; 
	/**
	 * Entries 0-3 count the level cards received per suit code, capped at 2. Entry 4 becomes 1 on
	 * the first joker and 2 once two jokers of one kind have arrived.
	 */
	private byte[] suitCounts;// 记录当前各花色可亮主的牌数，[4]为王
	private byte playsInTrick; // 本轮已出牌人数
	private int currentPlayer; // 当前出牌玩家
	private int cursor; // 光标位置
	private byte fiveCount; // 类型为5的王牌数量
	private byte fourCount; // 类型为4的王牌数量
	private Image deskImage;// 桌面
	private Image curtainImage;// 帷幔
	private HandPlanner table; // 牌局
	private Sprite indicatorSprite; // 选择花色
	private Sprite leftCharSprite; // 左侧人物
	private Sprite rightCharSprite; // 右侧人物
	private Sprite topCharSprite; // 上方人物
	private Sprite iconSprite; // 指针
	private Sprite digitSprite; // 分数
	private Sprite cardSprite; // 扑克牌
	private String statusText; // 状态指示
	private byte[] teamLevels; // 两队的级数
	/**
	 * Cycles 0..7 in state 0 and is reset on every state change.
	 */
	private int frameCounter;
	/**
	 * Selector slot: -1 means none, 0 means no trump, and slots 1-4 give trump code 4 - slot, so
	 * slot 1 gives trump 3 and slot 4 gives trump 0.
	 */
	private int selectedSuit; // 选中的花色
	private byte menuIndex; // 菜单选择
	public int displayOffset;
	private GameMidlet midlet; // 主程序
	private BinaryResource helpText;
	private int helpLines;
	private int linesPerPage;
	private int helpPages;
	private static Random random;  // 随机数
	/**
	 * Index into the dialog tables of the entry being shown.
	 */
	private int messageIndex;
	private int messageTimer;
	private StringBuffer messageBuffer;
	/**
	 * Lengths of the appended message parts, packed four bits per part in append order.
	 */
	private int messageLengths;
	private int messageParts;
	/**
	 * These four arrays are parallel tables of 22 dialog entries read from /dlg; dialogNext names
	 * the entry shown after the current one times out.
	 */
	private short[] dialogX;
	private short[] dialogY;
	private byte[] dialogTypes;
	private byte[] dialogNext;
	/**
	 * Pending state, -1 when none; it is static, so every instance of this screen shares it.
	 */
	private static int nextState;
	private int panelTop;
	private int panelHeight;
	private int roundCount;
	private byte cardSpacing; // 卡牌间距
	/**
	 * Entry 0 is the top figure's y and entry 1 the side figures' y; the desk and the card anchors
	 * in paint are placed relative to them.
	 */
	private int[] rowYs;// 上方人物与左右人物的纵坐标
	private int cardWidth; // 卡牌宽度
	private int cardHeight; // 卡牌高度

	static 
	{
		random = new Random(System.currentTimeMillis());
	}

	public TractorScreen(GameMidlet midlet) 
	{
		// loadResources must run before loadRecord and nextRound, because it creates table,
		// teamLevels and suitCounts, which those two fill and reset.
		roundCount = 0;
		rowYs = new int[2];
		cardWidth = 16;
		cardHeight = 25;
		statusText = "";
		nextState = -1;
		linesPerPage = 7;
		messageBuffer = new StringBuffer();
		// The bottom button strip is one font line high and sits flush with the 320-pixel screen
		// bottom.
		panelTop = 320 - fontHeight;
		panelHeight = fontHeight;
		this.midlet = midlet;
		GameMidlet.stopTimer();
		cardSpacing = 12;
		rowYs[0] = 100;
		rowYs[1] = 175;
		deskImage = loadImage("/desk.png");
		menuIndex = 0;
		loadResources();
		loadRecord();
		nextRound();
	}

	public static int randomIndex(int low, int high) 
	{
		return Math.abs(random.nextInt()) % 5;
	}

	public static int nextRandom() 
	{
		return random.nextInt();
	}

	// 所有状态帧的加载
	public final void loadResources() 
	{
		// The help page count is rounded up: with 7 lines per page, 20 lines give 2 full pages
		// plus one partial page, so 3.
		helpText = new BinaryResource("/help.txt");
		helpLines = helpText.itemCount - 5;
		helpPages = helpLines / linesPerPage;
		if (helpLines % linesPerPage != 0) 
		{
			helpPages++;
		}
		DataInputStream stream = null;
		try {
			// Each of the 22 records takes 6 bytes, read in this order: type byte, next-entry
			// byte, x short, y short. A read failure leaves the remaining entries at zero.
			stream = new DataInputStream("".getClass().getResourceAsStream("/dlg"));
			dialogX = new short[22];
			dialogY = new short[22];
			dialogTypes = new byte[22];
			dialogNext = new byte[22];
			for (int i = 0; i < 22; i++) {
				dialogTypes[i] = stream.readByte();
				dialogNext[i] = stream.readByte();
				dialogX[i] = stream.readShort();
				dialogY[i] = stream.readShort();
			}
		} 
		catch (Exception ignored) {
		}

		// Closing sits in its own try, so a failure here cannot disturb the tables already read.
		try {
			stream.close();
		} 
		catch (Exception ignored) {
		}
		characterFrames = new byte[3];
		cardSprite = new Sprite("/puke.png", cardWidth, cardHeight);
		curtainImage = loadImage("/curtain.png");
		leftCharSprite = new Sprite("/charl.png", 34, 74);
		rightCharSprite = new Sprite("/charr.png", 25, 74);
		topCharSprite = new Sprite("/chart.png", 37, 43);
		iconSprite = new Sprite("/icons.png", 9, 9);
		digitSprite = new Sprite("/num1.png", 7, 10);
		indicatorSprite = new Sprite("/hhmf.png", 9, 10);
		new Sprite("/menufrm.png", 7, 7);
		for (int i = 0; i < 3; i++) {
			characterFrames[i] = 0;
		}
		suitCounts = new byte[5];
		for (int i = 0; i < 5; i++) {
			suitCounts[i] = 0;
		}
		menuIndex = 0;
		table = new HandPlanner();
		dealIndex = 0;
		elapsedFrames = 0;
		fiveCount = 0;
		fourCount = 0;
		cursor = 0;
		selectedSuit = -1;
		currentPlayer = 0;
		// Both teams start at level 2, which is also the lowest rank that paint maps to sprite row
		// 0 (levelRank - 2).
		teamLevels = new byte[2];
		teamLevels[1] = 2;
		teamLevels[0] = 2;
		statusText = "\u53d1\u724c\u8fdb\u884c\u4e2d...";
		displayOffset = -100;
		roundCount = 0;
	}

	private static Image loadImage(String path) 
	{
		// Returns null instead of throwing when the image cannot be created.
		try {
			return Image.createImage(path);
		} 
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Narrows the clip to the target rectangle and shifts the image so that its point (offsetX,
	 * offsetY) lands at (x, y). The clip is then reset to the full 240x320 screen.
	 */
	public static void drawClipped(Graphics graphics, Image image, int x, int y, int offsetX, int offsetY, int width, int height) 
	{
		graphics.clipRect(x, y, width, height);
		graphics.drawImage(image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 240, 320);
	}

	private void returnToMainMenu() 
	{
		// Hands the display back to the menu screen, storing a flag in saveData first when
		// launchMode is 2, then drops the image and sprite references held here.
		MainCanvas.loadMenuImages();
		if (MainCanvas.launchMode == 2) {
			MainCanvas.saveData[1] = 1;
			MainCanvas.saveRecord();
		}
		MainCanvas.toMenu();
		Xiapp.display.setCurrent(Xiapp.screen);
		deskImage = null;
		curtainImage = null;
		curtainImage = null;
		leftCharSprite = null;
		rightCharSprite = null;
		topCharSprite = null;
		iconSprite = null;
		digitSprite = null;
		indicatorSprite = null;
		deskImage = null;
	}

	private void nextRound() 
	{
		// Clears per-round counters but not teamLevels, levelRank or banker, which carry across
		// rounds.
		dealIndex = 0;
		elapsedFrames = 0;
		frameCounter = 0;
		cursor = 0;
		selectedSuit = -1;
		fiveCount = 0;
		fourCount = 0;
		currentPlayer = 0;
		statusText = "\u53d1\u724c\u8fdb\u884c\u4e2d...";
		playsInTrick = 0;
		for (int i = 0; i < 5; i++) {
			suitCounts[i] = 0;
		}
		table.deal();
		// applyLayout(-1, -1) arranges the fresh deal with no trump and no banker. The computer
		// rows' bitmasks are then moved into pendingHands and cells is emptied, so the cards can
		// reappear one per deal step.
		table.applyLayout(-1, -1);
		for (int row = 1; row < 4; row++) {
			for (int col = 0; col < 5; col++) {
				table.pendingHands[row][col] = table.cells[row][col];
				table.cells[row][col] = 0;
			}
		}
		// The human's 25 codes move to dealtCodes; handCodes starts empty and fills in dealOrder
		// as cards are dealt.
		for (int i = 0; i < 25; i++) {
			table.dealtCodes[i] = table.handCodes[i];
			table.handCodes[i] = 0;
		}
		// 按随机数的各位打乱发牌顺序
		int randomBits = random.nextInt();
		// Slots whose bit is set in randomBits come first and slots whose bit is clear come after,
		// so each slot 0..24 appears exactly once. For example, with low bits 101, dealOrder
		// begins 0, 2 and slot 1 comes in the second half.
		int count = 0;
		for (short bit = 0; bit < 25; bit++) {
			if ((randomBits >> bit & 1) > 0) {
				table.dealOrder[count] = bit;
				count++;
			}
		}
		int inverted = ~randomBits;
		for (short bit = 0; bit < 25; bit++) {
			if ((inverted >> bit & 1) > 0) {
				table.dealOrder[count] = bit;
				count++;
			}
		}
		// Dealing starts once applyPendingState runs.
		nextState = 12;
	}

	/**
	 * Dispatches on state. Several states act on every call regardless of key, so it must be
	 * called repeatedly while they run.
	 */
	public final void handleKey(int key) 
	{
		switch (state) {
		case 0: // 任意键开始
			// Any key code other than 268435455 starts a fresh round from the saved record.
			if (key != 268435455) 
			{
				loadRecord();
				menuIndex = 0;
				table.reset();
				nextRound();
			}
			return;

		case 1: // 主菜单
			switch (key) {
			case 1: // 上
			case Canvas.KEY_NUM2:
				// Menu selection wraps around 0..3; only items 0 and 3 act on confirm.
				menuIndex--;
				if (menuIndex < 0) {
					menuIndex = 3;
				}
				return;

			case 2: // 下
			case Canvas.KEY_NUM8:
				menuIndex++;
				if (menuIndex > 3) {
					menuIndex = 0;
				}
				return;

			case 5: // 确定
			case Canvas.KEY_NUM5:
				switch (menuIndex) 
				{
				case 0: // 开始游戏
					loadRecord();
					menuIndex = 0;
					table.reset();
					nextRound();
					break;
				case 3: // 退出游戏
					returnToMainMenu();
					break;
				}
				return;
			}
			return;

		case 7: // 扣底牌
			// While burying, all 33 slots are in play and exactly eight must be selected.
			table.limit = 33;
			switch (key) 
			{
			case 1: // 向上，选牌
			case Canvas.KEY_NUM2:
				if (table.handCodes[cursor] >= 0) 
				{
					// Setting 0x8000 makes the short negative, which is how a selected card is
					// recognised everywhere; toPositive clears it again.
					table.handCodes[cursor] = (short) (table.handCodes[cursor] | 0x8000);
				} 
				return;

			case 2: // 向下，取消选牌
			case Canvas.KEY_NUM8:
				if (table.handCodes[cursor] < 0) 
				{
					table.handCodes[cursor] = HandPlanner.toPositive(table.handCodes[cursor]);
				} 
				return;

			case 3: // 向左
			case Canvas.KEY_NUM4:
				// The cursor is not wrapped here; drawCursor brings it back into 0..limit-1 when
				// painting.
				cursor--;
				return;

			case 4: // 向右
			case Canvas.KEY_NUM6:
				cursor++;
				return;

			case 5: // 确定
			case Canvas.KEY_NUM5:
				{
					int count = 0;
					for (int i = 0; i < 33; i++) {
						if (table.handCodes[i] < 0) {
							count++;
						}
					}
					// With exactly eight selected, their slots are cleared and playedCards row 0,
					// as gathered by collectTaken, is subtracted from the human's cells before
					// updateHands.
					if (count == 8) {
						table.collectTaken();
						for (int i = 0; i < 33; i++) {
							if (table.handCodes[i] < 0) {
								table.handCodes[i] = 0;
							}
						}
						for (int i = 0; i < 5; i++) {
							table.cells[0][i] -= table.playedCards[0][i];
						}
						table.updateHands();
						nextState = 10;
						frameCounter = 0;
						return;
					}
					// Any other count shows dialog entry 10 and stays in this state.
					showMessage(10);
					frameCounter = 0;
					return;
				}
			}
			return;

		case 9: // 显示积分
			// The first call after the last trick settles the round once; dealIndex then becomes
			// 1, so later calls only read keys.
			if (dealIndex == 0) 
			{
				// currentPlayer is the winner of the last trick; addScore runs only when that
				// winner is not on the banker's team, compared by seat parity.
				if ((table.banker & 1) != (currentPlayer & 1)) // 是否为同队
				{
					table.addScore(currentPlayer);
				}
				table.trump = -1;
				// At 80 or more the bank passes to the next seat and that team climbs (score - 80)
				// / 40 levels. For example, 120 gives +1 and 80 gives +0.
				if (table.score >= 80) 
				{
					table.banker++;
					table.banker %= 4;
					teamLevels[table.banker & 1] += (table.score - 80) / 40;
				} 
				else 
				{
					// Below 80 the bank stays with the team (+2 seats). Its level rises 1 for
					// 40..79, 2 for 1..39 and 3 for 0.
					table.banker += 2;
					table.banker %= 4;
					if (table.score >= 40) 
					{
						teamLevels[table.banker & 1]++;
					} 
					else if (table.score > 0) 
					{
						teamLevels[table.banker & 1] += 2;
					} 
					else 
					{
						teamLevels[table.banker & 1] += 3;
					}
				}
				// The new banker's team level becomes the rank played next; above 14 the game
				// ends.
				table.levelRank = teamLevels[table.banker & 1];
				if (table.levelRank > 14) // 打过A，游戏结束
				{
					nextState = 11;
				}
				roundCount++;
				dealIndex++;
				return;
			}

			switch (key) 
			{
			case 5: // 继续
			case 6:
			case Canvas.KEY_NUM5:
				table.reset();
				nextRound();
				nextState = 12;
				return;

			case 7: // 返回菜单
				returnToMainMenu();
				break;
			}
			return;

		case 10: // 开始出牌
			// Play starts with 25 slots after the bury, and the banker leads.
			table.compactCodes();
			table.limit = 25;
			cursor = 0;
			nextState = 14;
			currentPlayer = table.banker;
			playsInTrick = 0;
			return;

		case 11: // 游戏结束
			switch (key) 
			{
			case 5: // 确定
			case Canvas.KEY_NUM5:
				table.levelRank = 2;
				table.banker = -1;
				teamLevels[0] = 2;
				teamLevels[1] = 2;
				nextState = 1;
				break;
			}
			return;

		case 12: // 发牌、亮主
			// elapsedFrames runs 0, 1, 2, and the deal happens on the call that finds 2.
			if (elapsedFrames == 2)
			{
				elapsedFrames = 0;
				if (dealIndex <= 24) // 发下一张牌
				{
					// Copies the next dealt code into its shuffled slot of handCodes.
					short card = table.handCodes[table.dealOrder[dealIndex]] = table.dealtCodes[table.dealOrder[dealIndex]];
					// Each computer row receives one card per step. It takes the lowest pending
					// bit of preferredSuit if there is one, else of column 4 unless that is the
					// preferred column, else of the first other suit column with cards. continue
					// pile moves on to the next row once a bit is moved.
					pile: for (int row = 1; row < 4; row++) {
						if (table.pendingHands[row][table.preferredSuit] != 0) {
							for (int bit = 0; bit < 26; bit++) {
								if ((table.pendingHands[row][table.preferredSuit] >> bit & 1) > 0) {
									table.cells[row][table.preferredSuit] |= 1 << bit;
									table.pendingHands[row][table.preferredSuit] &= ~(1 << bit);
									continue pile;
								}
							}
						}
						if (table.preferredSuit != 4 && table.pendingHands[row][4] != 0) {
							for (int bit = 0; bit < 26; bit++) {
								if ((table.pendingHands[row][4] >> bit & 1) > 0) {
									table.cells[row][4] |= 1 << bit;
									table.pendingHands[row][4] &= ~(1 << bit);
									continue pile;
								}
							}
						}
						otherSuit: for (int column = 0; column < 4; column++) {
							if (column != table.preferredSuit && table.pendingHands[row][column] != 0) {
								for (int bit = 0; bit < 26; bit++) {
									if ((table.pendingHands[row][column] >> bit & 1) > 0) {
										table.cells[row][column] |= 1 << bit;
										table.pendingHands[row][column] &= ~(1 << bit);
										break otherSuit;
									}
								}
							}
						}
					}
					if (table.declarer == -1) { // 电脑亮主
						for (int row = 1; row < 4; row++) {
							int best = 0;
							int bestSuit = -1;
							int declared;
							// 0x3c00 covers bits 10-13 of column 4, which paint draws as the two
							// joker kinds, so a row needs a joker before it may declare.
							if ((table.cells[row][4] & 0x3c00) > 0) {
								for (int suit = 0; suit < 4; suit++) {
									// Bit pair s among bits 0-7 of column 4 is the level card of
									// suit s. Among the suits where the row holds one, the suit
									// with the highest countCards wins.
									if ((table.cells[row][4] & 3 << (suit << 1)) > 0
											&& table.countCards(row, suit) > best) {
										best = table.countCards(row, suit);
										bestSuit = suit;
									}
								}
								// A row needs at least 5 cards of that suit. It needs none when
								// there is no banker yet or when the row shares the banker's
								// parity.
								int need = 5;
								if (table.banker == -1) {
									need = 0;
								} 
								else if ((table.banker & 1) == (row & 1)) {
									need = 0;
								}
								if (best >= need && bestSuit > -1) 
								{
									table.trump = bestSuit;
									table.declarer = row;
									declared = 1;
								} 
								else if (((table.cells[row][4] & 0x800) > 0 || (table.cells[row][4] & 0x2000) > 0)
										&& table.countCards(row, 4) > 6) // 无主
								{
									table.trump = -1;
									table.declarer = row;
									declared = 1;
								} 
								else {
									table.declarer = -1;
									table.trump = -1;
									declared = 0;
								}
							} else {
								table.declarer = -1;
								table.trump = -1;
								declared = 0;
							}
							if (declared != 0) {
								showMessage(4);
								selectedSuit = -1;
								// The first row that declares stops the scan; showMessage(4) makes
								// tick build the declaration text.
								break;
							}
						}
					}
					dealIndex++;
					// Code low bits 4 and 5 are the two joker kinds.
					switch (card & 7) {
					case 4:
						fourCount++;
						suitCounts[4] = 1;
						break;
					case 5:
						fiveCount++;
						suitCounts[4] = 1;
						break;
					}
					if (fourCount == 2 || fiveCount == 2) {
						suitCounts[4] = 2;
					}
					// A rank field (bits 8-11) equal to levelRank - 1 marks a level card of suit
					// code card & 7, counted up to 2.
					if ((card >> 8 & 0xf) == table.levelRank - 1) {
						if (suitCounts[card & 7] < 2) {
							suitCounts[card & 7]++;
						}
					}
				} else { // 发牌结束
					// After 25 cards: if nobody declared, go to state 13. If a computer declared
					// and the human holds a pair of level cards plus a joker, offer
					// counter-declaring in state 18. Otherwise go straight to burying in state 16.
					dealIndex = 0;
					elapsedFrames = 0;
					if (table.declarer == -1) {
						nextState = 13;
					} else {
						int hasPair = 0;
						for (int i = 0; i < 5; i++) {
							if (suitCounts[i] >= 2) {
								hasPair = 1;
							}
						}
						if (hasPair != 0 && suitCounts[4] >= 1 && table.declarer != 0) { // 可以反主
							nextState = 18;
						} else {
							nextState = 16;
						}
					}
				}
			} else {
				elapsedFrames++;
			}
			// selectedSuit is set by drawSuitSelector during paint, so these keys act only after
			// the selector has been drawn.
			if (selectedSuit != -1 && table.declarer == -1) // 亮主
			{
				switch (key) {
				case 3: // 左
				case Canvas.KEY_NUM4:
					// Moving left wraps: from slot 1, step 1 gives (1 - 1 + 5) % 5 = 0. Slot s is
					// allowed when suitCounts[4 - s] > 0 and a joker is held; slot 0 (no trump) is
					// allowed only with two jokers of one kind.
					for (int step = 1; step < 5; step++) {
						if (suitCounts[4 - (selectedSuit - step + 5) % 5] > 0 && suitCounts[4] > 0
								&& ((selectedSuit - step + 5) % 5 != 0 || suitCounts[4] == 2)) {
							selectedSuit = (selectedSuit - step + 5) % 5;
							return;
						}
					}
					return;

				case 4: // 右
				case Canvas.KEY_NUM6:
					for (int step = 1; step < 5; step++) {
						if (((selectedSuit + step) % 5 != 0 || suitCounts[4] == 2) && suitCounts[4 - (selectedSuit + step) % 5] > 0
								&& suitCounts[4] > 0) {
							selectedSuit = (selectedSuit + step) % 5;
							return;
						}
					}
					return;

				case 5: // 确定
				case Canvas.KEY_NUM5:
					// Confirm makes seat 0 the declarer, with trump 4 - slot, or -1 for slot 0.
					switch (selectedSuit) {
					case 0: // 无主
						table.declarer = 0;
						table.trump = -1;
						selectedSuit = -1;
						showMessage(4);
						break;

					case 1: // 黑桃
						table.declarer = 0;
						table.trump = 3;
						selectedSuit = -1;
						showMessage(4);
						break;

					case 2: // 红桃
						table.declarer = 0;
						table.trump = 2;
						selectedSuit = -1;
						showMessage(4);
						break;

					case 3: // 梅花
						table.declarer = 0;
						table.trump = 1;
						selectedSuit = -1;
						showMessage(4);
						break;

					case 4: // 方片
						table.declarer = 0;
						table.trump = 0;
						selectedSuit = -1;
						showMessage(4);
						break;
					}
					return;
				}
			} 
			else if (selectedSuit != -1 && table.declarer != 0) // 反主
			{
				switch (key) {
				case 3: // 左
				case Canvas.KEY_NUM4:
					for (int step = 1; step < 5; step++) 
					{
						if (suitCounts[4 - (selectedSuit - step + 5) % 5] >= 2 && suitCounts[4] > 0) 
						{
							selectedSuit = (selectedSuit - step + 5) % 5;
							break;
						}
					}
					return;

				case 4: // 右
				case Canvas.KEY_NUM6:
					for (int step = 1; step < 5; step++) 
					{
						if (suitCounts[4 - (selectedSuit + step) % 5] >= 2 && suitCounts[4] > 0) 
						{
							selectedSuit = (selectedSuit + step) % 5;
							break;
						}
					}
					return;

				case 5: // 确定
				case Canvas.KEY_NUM5:
					switch (selectedSuit) 
					{
					case 0: // 无主
						table.declarer = 0;
						table.trump = -1;
						selectedSuit = -1;
						showMessage(4);
						break;

					case 1: // 黑桃
						table.declarer = 0;
						table.trump = 3;
						selectedSuit = -1;
						showMessage(4);
						break;

					case 2: // 红桃
						table.declarer = 0;
						table.trump = 2;
						selectedSuit = -1;
						showMessage(4);
						break;

					case 3: // 梅花
						table.declarer = 0;
						table.trump = 1;
						selectedSuit = -1;
						showMessage(4);
						break;

					case 4: // 方片
						table.declarer = 0;
						table.trump = 0;
						selectedSuit = -1;
						showMessage(4);
						break;
					}
					return;
				}
			}
			return;

		case 13: // 流局
			statusText = "\u6d41\u5c40!\u6309\u4efb\u610f\u952e\u5f00\u59cb.";
			if (key != 268435455) {
				table.reset();
				nextRound();
				nextState = 12;
			}
			return;

		case 14: // 游戏进行中
			if (currentPlayer != 0) { // 电脑出牌
				// dealIndex acts as a delay: the play happens at 0, then 10 calls pass before the
				// turn moves on.
				if (dealIndex == 0) {
					table.playOne(currentPlayer, playsInTrick);
					dealIndex = 10;
				} else {
					dealIndex--;
					if (dealIndex == 0) {
						currentPlayer++;
						// The seat has not been reduced modulo 4 yet, so both 4 and 0 mean the
						// human is next.
						if (currentPlayer == 4 || currentPlayer == 0) {
							showMessage(14);
						} else {
							showMessage(21);
						}
						playsInTrick++;
					}
				}
			} else {
				switch (key) {
				case 1: // 向上，选牌
				case Canvas.KEY_NUM2:
					if (table.handCodes[cursor] >= 0) {
						table.handCodes[cursor] = (short) (table.handCodes[cursor] | 0x8000);
					}
					break;

				case 2: // 向下，取消选牌
				case Canvas.KEY_NUM8:
					if (table.handCodes[cursor] < 0) {
						table.handCodes[cursor] = HandPlanner.toPositive(table.handCodes[cursor]);
					}
					break;

				case 3: // 向左
				case Canvas.KEY_NUM4:
					cursor--;
					if (cursor < 0) {
						cursor = table.limit - 1;
					}
					break;

				case 4: // 向右
				case Canvas.KEY_NUM6:
					cursor++;
					if (cursor >= table.limit) {
						cursor = 0;
					}
					break;

				case 5: // 出牌
				case Canvas.KEY_NUM5:
					table.collectTaken();
					// On an accepted play the selected slots are emptied, handCodes is compacted,
					// and the played bits leave the human's cells.
					if (table.canPlay(playsInTrick)) {
						for (int slot = 0; slot < 33; slot++) {
							if (table.handCodes[slot] < 0) {
								table.handCodes[slot] = 0;
							}
						}
						table.compactCodes();
						for (int slot = 0; slot < 5; slot++) {
							table.cells[0][slot] -= table.playedCards[0][slot];
						}
						currentPlayer++;
						playsInTrick++;
						showMessage(21);
						break;
					}
					// On a rejected play, dialog 20 shows and clearRow(0) empties the human's
					// played row; the selection bits in handCodes remain.
					showMessage(20);
					frameCounter = 0;
					table.clearRow(0);
					break;

				case 6: // 暂停菜单
					nextState = 17;
					break;
				}
			}
			// After the lead, cardsPerPlay comes from the leader's played row. The leader is
			// currentPlayer - 1, with 0 first mapped to 4, so leader 3 gives index 3.
			if (playsInTrick == 1) {
				if (currentPlayer == 0) {
					currentPlayer = 4;
				}
				table.cardsPerPlay = table.countTaken(currentPlayer - 1);
			}
			currentPlayer %= 4;
			// Trick end: the winner leads next.
			if (playsInTrick == 4) { // 一轮结束
				playsInTrick = 0;
				currentPlayer = table.trickWinner(currentPlayer);
				if (currentPlayer == 0) {
					showMessage(14);
				}
				// Every seat played cardsPerPlay cards, so the hand size shrinks by that much.
				table.limit -= table.cardsPerPlay;
				if (currentPlayer % 2 != table.banker % 2) { // 闲家得分
					for (int row = 0; row < 4; row++) {
						for (int col = 0; col < 4; col++) {
							if (table.playedCards[row][col] != 0) {
								for (int bit = 0; bit < 2; bit++) {
									// Bit pairs 3, 8 and 11 (bits 6-7, 16-17 and 22-23) earn 5, 10
									// and 10 points per card. These are the sprite rows paint uses
									// for ranks 5, 10 and 13, since rank r is drawn at row r - 2.
									if ((table.playedCards[row][col] >> bit + 6 & 1) > 0) {
										table.score += 5;
									}
									if ((table.playedCards[row][col] >> bit + 16 & 1) > 0) {
										table.score += 10;
									}
									if ((table.playedCards[row][col] >> bit + 22 & 1) > 0) {
										table.score += 10;
									}
								}
							}
						}
						// When the level itself is 5, 10 or 13, those cards sit in column 4 bits
						// 0-9 and each scores levelRank points, except 13, which scores 10.
						if (table.levelRank == 5 || table.levelRank == 10 || table.levelRank == 13) {
							int points;
							if ((points = table.levelRank) == 13) {
								points = 10;
							}
							if (table.playedCards[row][4] != 0) {
								for (int bit = 0; bit < 10; bit++) {
									if ((table.playedCards[row][4] >> bit & 1) > 0) {
										table.score += points;
									}
								}
							}
						}
					}
				}
				// Played rows are cleared only while cards remain in hand.
				if (table.limit > 0) {
					for (int slot = 0; slot < 4; slot++) {
						table.clearRow(slot);
					}
				}
			}
			if (table.limit <= 0) {
				dealIndex = 0;
				nextState = 9;
			}
			return;

		case 16: // 庄家扣底牌
			{
				// Without a sitting banker, the declarer becomes banker.
				if (table.banker == -1) {
					table.banker = table.declarer;
				}
				// A human banker buries by hand in state 7; a computer banker buries automatically
				// below.
				table.applyLayout(table.trump, table.banker);
				if (table.banker == 0) {
					nextState = 7;
					return;
				}
				// Off-trump suits come first and the trump suit goes at order[3], then column 4.
				// For example, trump 2 gives 0, 1, 3, 2, 4; with no trump the loop fills 0, 1, 2,
				// 3 and overwrites order[3].
				int[] order = new int[5];
				if (table.trump != -1) {
					order[3] = table.trump;
				}
				order[4] = 4;
				int index = 0;
				for (int suit = 0; suit < 4; suit++) {
					if (suit != table.trump) {
						order[index] = suit;
						index++;
					}
				}
				int filled = 0;
				// Only rank slots whose two-bit value is 1 or 2 (a single copy) are buried, lowest
				// slot first; slots holding both copies are kept.
				for (int k = 0; k < 5; k++) {
					if (table.cells[table.banker][order[k]] != 0) {
						for (int bit = 0; bit < 12; bit++) {
							int mark;
							if ((mark = table.cells[table.banker][order[k]] >> (bit << 1) & 3) == 1) {
								table.playedCards[table.banker][order[k]] |= 1 << (bit << 1);
								if (++filled == 8) {
									// On the eighth card only the current column still lacks its
									// subtraction, so it is done before leaving.
									table.cells[table.banker][order[k]] -= table.playedCards[table.banker][order[k]];
									this.table.updateHands();
									nextState = 10;
									return;
								}
							}
							if (mark == 2) {
								table.playedCards[table.banker][order[k]] |= 1 << (bit << 1) + 1;
								if (++filled == 8) {
									table.cells[table.banker][order[k]] -= table.playedCards[table.banker][order[k]];
									this.table.updateHands();
									nextState = 10;
									return;
								}
							}
						}
						// A finished column's buried bits leave the banker's hand before the next
						// column.
						table.cells[table.banker][order[k]] -= table.playedCards[table.banker][order[k]];
					}
				}
				this.table.updateHands();
				nextState = 10;
				return;
			}

		case 17: // 暂停菜单
			switch (key) {
			// The pause menu clamps to 0..1 instead of wrapping; key 7 also resumes.
			case 1: // 上
			case Canvas.KEY_NUM2:
				menuIndex--;
				if (menuIndex < 0) {
					menuIndex = 0;
				}
				return;

			case 2: // 下
			case Canvas.KEY_NUM8:
				menuIndex++;
				if (menuIndex > 1) {
					menuIndex = 1;
				}
				return;

			case 5: // 确定
			case Canvas.KEY_NUM5:
				switch (menuIndex) 
				{
				case 0: // 继续游戏
					nextState = 14;
					break;

				case 1: // 退出游戏
					returnToMainMenu();
					break;
				}
				return;

			case 7:
				nextState = 14;
				return;
			}
			return;

		case 18: // 反主
			if (selectedSuit != -1) {
				switch (key) {
				case 3:
				case Canvas.KEY_NUM4:
					for (int step = 1; step < 5; step++) {
						if (suitCounts[4 - (selectedSuit - step + 5) % 5] >= 2 && suitCounts[4] > 0) {
							selectedSuit = (selectedSuit - step + 5) % 5;
							break;
						}
					}
					return;

				case 4:
				case Canvas.KEY_NUM6:
					for (int step = 1; step < 5; step++) {
						if (suitCounts[4 - (selectedSuit + step) % 5] >= 2 && suitCounts[4] > 0) {
							selectedSuit = (selectedSuit + step) % 5;
							break;
						}
					}
					return;

				case 5: // 确定
				case Canvas.KEY_NUM5:
					switch (selectedSuit) {
					case 0:
						table.declarer = 0;
						table.trump = -1;
						selectedSuit = -1;
						nextState = 16;
						return;

					case 1:
						table.declarer = 0;
						table.trump = 3;
						selectedSuit = -1;
						nextState = 16;
						return;

					case 2:
						table.declarer = 0;
						table.trump = 2;
						selectedSuit = -1;
						nextState = 16;
						return;

					case 3:
						table.declarer = 0;
						table.trump = 1;
						selectedSuit = -1;
						nextState = 16;
						return;

					case 4:
						table.declarer = 0;
						table.trump = 0;
						selectedSuit = -1;
						nextState = 16;
						return;
					}
					return;

				// Giving up keeps the computer's declaration and goes on to burying.
				case Canvas.KEY_POUND: // 放弃反主
					nextState = 16;
					selectedSuit = -1;
					return;
				}
			}
			return;

		case 100: // 返回原状态
			// Any positive key resumes the interrupted state, restarting music when sound is on.
			if (key > 0) {
				if (MainCanvas.soundOn) {
					MainCanvas.music.play();
				}
				state = GameMidlet.resumeState;
			}
			return;
		}
	}

	/**
	 * Advances the dialog timers for the states that show them.
	 */
	public final void tick() 
	{
		switch (state) 
		{
		case 0:
			frameCounter++;
			// The mask keeps the counter cycling through 0..7.
			frameCounter &= 7;
			return;

		case 7:
			advanceMessage();
			return;

		case 12:
			advanceMessage();
			// The text is rebuilt on every tick while entry 4 is shown; clearMessage runs first so
			// parts do not pile up. Each part here is two characters, so messageLengths ends as 2
			// + (2 << 4) = 34.
			if (messageIndex == 4) // 显示亮主信息
			{
				clearMessage();
				switch (table.declarer) 
				{
				case 0:
					appendMessage("\u672c\u5bb6");
					break;

				case 1:
					appendMessage("\u4e0b\u5bb6");
					break;

				case 2:
					appendMessage("\u5bf9\u5bb6");
					break;

				case 3:
					appendMessage("\u4e0a\u5bb6");
					break;
				}
				switch (table.trump) 
				{
				case -1:
					appendMessage("\u65e0\u4e3b");
					break;

				case 0:
					appendMessage("\u65b9\u7247");
					return;

				case 1:
					appendMessage("\u6885\u82b1");
					return;

				case 2:
					appendMessage("\u7ea2\u6843");
					return;

				case 3:
					appendMessage("\u9ed1\u6843");
					return;
				}
			}
			return;

		case 14:
			advanceMessage();
			return;

		case 18:
			advanceMessage();
			return;
		}
	}

	/**
	 * Does nothing while no state is pending; otherwise it switches state, resets frameCounter and
	 * runs the new state's entry action.
	 */
	public final void applyPendingState() 
	{
		if (nextState < 0) 
		{
			return;
		}
		state = nextState;
		nextState = -1;
		frameCounter = 0;
		switch (state) {
		case 0:
			deskImage = null;
			if (deskImage == null) {
				deskImage = loadImage("/desk.png");
			}
			// Starts the GameMidlet timer with a 50 ms interval.
			GameMidlet.startTimer(50L); //时间间隔
			return;

		case 1: // 主菜单
			menuIndex = 0;
			deskImage = null;
			GameMidlet.stopTimer();
			return;

		case 2:
			menuIndex = 0;
			if (deskImage == null) {
				deskImage = loadImage("/desk.png");
			}
			return;

		case 4:
			return;

		case 7: // 扣底牌
			showMessage(5);
			return;

		case 12:
			if (deskImage == null) {
				deskImage = loadImage("/desk.png");
			}
			showMessage(1);
			return;

		case 14: // 游戏进行中
			if (currentPlayer == 0) 
			{
				showMessage(14);
			} 
			else 
			{
				showMessage(21);
			}
			return;

		case 18:
			selectedSuit = -1;
			showMessage(11);
			return;
		}
	}

	public final void paint(Graphics graphics) 
	{
		graphics.setFont(font);
		switch (state) {
		case 1: // 主菜单
			{
				graphics.setColor(0xa0a0a0);
				graphics.fillRect(85, 64, 70, 68);
				for (int i = 0; i < 4; i++) 
				{
					graphics.setColor(0xffffff);
					if (menuIndex == i) 
					{
						graphics.setColor(0xffff00);
					}
					// The four labels are packed in one string, four characters each; item i draws
					// the slice starting at i << 2.
					graphics.drawSubstring("\u5f00\u59cb\u6e38\u620f\u6e38\u620f\u8bf4\u660e\u5173  \u4e8e\u9000\u51fa\u6e38\u620f",
							i << 2, 4, 120, 70 + i * 14, Graphics.HCENTER | Graphics.TOP);
				}
				return;
			}

		case 7: // 扣底牌
			{
				drawBackground(graphics);
				drawHand(graphics);
				drawCursor(graphics);
				graphics.setColor(0);
				String text = "\u8bf7\u5148\u62638\u5f20\u724c\uff01";
				graphics.drawString(text, (240 - font.stringWidth(text)) / 2, 160, 0);
				return;
			}

		case 9: // 积分界面
			{
				String text;
				drawBackground(graphics);
				// setColor ignores the top byte, so only the RGB part fills the panel.
				graphics.setColor(0x904f6cf6);
				graphics.fillRect(74, 10, 92, 95);
				graphics.setColor(0xffffff);
				graphics.drawRoundRect(75, 11, 90, 90, 2, 2);
				// Seat 0 and its partner hold the even seats.
				if ((table.banker & 1) == 0) 
				{
					text = "\u672c\u8f6e\u4f60\u8d62\u4e86";
				} 
				else 
				{
					text = "\u672c\u8f6e\u4f60\u8f93\u4e86";
				}
				graphics.drawString(text, 120, 16, Graphics.HCENTER | Graphics.TOP);
				graphics.drawLine(80, 33, 160, 33);
				graphics.drawString(text, 120, 39, Graphics.HCENTER | Graphics.TOP);
				graphics.drawString(new StringBuffer().append("\u5206:").append(table.score).toString(), 120, 53, Graphics.HCENTER | Graphics.TOP);
				graphics.drawString(new StringBuffer().append("\u6253:").append(table.levelRank).toString(), 120, 67, Graphics.HCENTER | Graphics.TOP);
				String side = "";
				switch (table.banker) 
				{
				case 0:
					side = "\u672c\u5bb6";
					break;

				case 1:
					side = "\u4e0b\u5bb6";
					break;

				case 2:
					side = "\u5bf9\u5bb6";
					break;

				case 3:
					side = "\u4e0a\u5bb6";
					break;
				}
				graphics.drawString(new StringBuffer().append("\u5e84:").append(side).toString(), 120, 81, Graphics.HCENTER | Graphics.TOP);
				graphics.setColor(0x1372ed);
				graphics.fillRect(0, panelTop, 240, panelHeight);
				drawButtons(graphics, "\u7ee7\u7eed", "\u8fd4\u56de\u83dc\u5355", 0xffffff);
				return;
			}

		case 11: // 游戏结束
			{
				String text;
				graphics.setColor(0x904f6cf6);
				graphics.fillRect(70, 30, 100, 30);
				graphics.setColor(0xffffff);
				graphics.drawRoundRect(70, 31, 100, 28, 2, 2);
				if ((table.banker & 1) == 0)
				{
					text = "\u606d\u559c\u4f60,\u5927\u83b7\u5168\u80dc";
				} 
				else 
				{
					text = "\u5f88\u53ef\u60dc\uff0c\u4f60\u8f93\u4e86";
				}
				graphics.drawString(text, 120, 36, Graphics.HCENTER | Graphics.TOP);
				graphics.setColor(0x1372ed);
				graphics.fillRect(0, panelTop, 240, panelHeight);
				drawButtons(graphics, "\u786e\u5b9a", "", 0xffffff);
				return;
			}

		case 12: // 发牌、亮主
			drawBackground(graphics);
			drawHand(graphics);
			drawSuitSelector(graphics);
			drawSelectionMarker(graphics);
			return;
			
		case 13: // 流局
			{
				drawBackground(graphics);
				drawHand(graphics);
				graphics.setColor(0x1372ed);
				graphics.fillRect(0, 320 - fontHeight, 240, 17);
				graphics.setColor(0xffffff);
				graphics.drawString(statusText, 120, 320 - fontHeight, Graphics.HCENTER | Graphics.TOP);
				return;
			}

		case 14: // 游戏进行中
			{
				drawBackground(graphics);
				drawHand(graphics);
				for (int seat = 0; seat < 4; seat++) 
				{
					int x = 0;
					int y = 0;
					int frame = 0;
					int row = 0;
					switch (seat) 
					{
					case 0: // 本家
						// Each seat's played cards start 7 pixels left of its anchor for every two
						// cards, roughly centring a play of cardsPerPlay cards.
						x = 120 - 7 * (table.cardsPerPlay >> 1) - 20;
						y = 320 - 5 * fontHeight - 10;
						break;

					case 1: // 左家
						x = leftCharSprite.frameWidth + 5;
						y = rowYs[1] + leftCharSprite.frameHeight / 2 - 15;
						break;

					case 2: // 对家
						x = 120 - 7 * (table.cardsPerPlay >> 1);
						y = rowYs[0] + topCharSprite.frameHeight + 10;
						break;

					case 3: // 右家
						x = 180 - 7 * (table.cardsPerPlay >> 1);
						y = rowYs[1] + leftCharSprite.frameHeight / 2 - 15;
						break;
					}
					// Column 4 is drawn from bit 13 down. Bits 12-13 and 10-11 are the two jokers
					// in row 13, bits 8-9 are level cards of the trump suit, and bits 0-7 are
					// level cards of suit bit >> 1.
					for (int bit = 13; bit >= 0; bit--) {
						if ((table.playedCards[seat][4] >> bit & 1) > 0) {
							switch (bit) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
							case 7:
								frame = bit >> 1;
								row = table.levelRank - 2;
								break;

							case 8:
							case 9:
								frame = table.trump;
								row = table.levelRank - 2;
								break;

							case 10:
							case 11:
								frame = 1;
								row = 13;
								break;

							case 12:
							case 13:
								frame = 0;
								row = 13;
								break;
							}
							cardSprite.drawFrame(graphics, x, y, frame, row);
							x += cardSpacing;
						}
					}
					// In suit columns, bits 25..0 map to sprite row bit >> 1, two copies per rank.
					for (int suit = 0; suit < 4; suit++) {
						if (table.playedCards[seat][suit] != 0) {
							for (int bit = 25; bit >= 0; bit--) {
								if ((table.playedCards[seat][suit] >> bit & 1) > 0) {
									cardSprite.drawFrame(graphics, x, y, suit, bit >> 1);
									x += cardSpacing;
								}
							}
						}
					}
				}
				drawCursor(graphics);
				return;
			}

		case 17: // 暂停菜单
			{
				graphics.setColor(0xa0a0a0);
				graphics.fillRect(85, 84, 74, 52);
				graphics.setColor(0xffff00);
				graphics.drawRect(85, 84, 74, 52);
				for (int i = 0; i < 2; i++) {
					graphics.setColor(0xf0f0fa);
					int offset = i << 2;
					if (menuIndex == i) {
						graphics.setColor(0xf4fc08);
					}
					graphics.drawSubstring("\u7ee7\u7eed\u6e38\u620f\u9000\u51fa\u6e38\u620f", offset, 4, 120, 90 + i * 19 + 2, Graphics.HCENTER | Graphics.TOP);
				}
				return;
			}

		case 18: // 反主
			drawBackground(graphics);
			drawHand(graphics);
			drawSuitSelector(graphics);
			drawSelectionMarker(graphics);
			return;

		case 100:
			MainCanvas.drawHint(graphics);
			return;
		}
	}

	private static void drawButtons(Graphics graphics, String left, String right, int color) 
	{
		graphics.setColor(color);
		graphics.drawString(left, 6, 320, Graphics.BOTTOM | Graphics.LEFT);
		graphics.drawString(right, 235, 320, Graphics.BOTTOM | Graphics.RIGHT);
	}

	private void drawBackground(Graphics graphics) 
	{
		graphics.setColor(0xf8bb24);
		graphics.fillRect(0, 0, 240, 320);
		graphics.drawImage(deskImage, 120, rowYs[0] + 39, Graphics.HCENTER | Graphics.TOP);
		for (int i = 0; i < 12; i++) {
			graphics.drawImage(curtainImage, i * 11, -4, Graphics.TOP | Graphics.LEFT);
		}
		// 240 - w >> 1 parses as (240 - w) >> 1 because shift binds looser than minus, which
		// centres the figure.
		topCharSprite.drawFrame(graphics, 240 - topCharSprite.frameWidth >> 1, rowYs[0], 0, characterFrames[1]);
		leftCharSprite.drawFrame(graphics, 0, rowYs[1], 0, characterFrames[0]);
		rightCharSprite.drawFrame(graphics, 215, rowYs[1], 0, characterFrames[2]);
		// 庄家标记
		switch (table.banker) {
		case 0:
			iconSprite.drawFrame(graphics, 10, 320 - 2 * fontHeight - 25, 0, 0);
			break;

		case 1:
			iconSprite.drawFrame(graphics, leftCharSprite.frameWidth - 5, rowYs[1] + leftCharSprite.frameHeight / 2, 0, 0);
			break;

		case 2:
			iconSprite.drawFrame(graphics, 120, rowYs[0] + topCharSprite.frameHeight + 2, 0, 0);
			break;

		case 3:
			iconSprite.drawFrame(graphics, 240 - leftCharSprite.frameWidth, rowYs[1] + leftCharSprite.frameHeight / 2, 0, 0);
			break;
		}
		// The score is drawn as three digits; for example, 85 draws 0, 8, 5.
		digitSprite.drawFrame(graphics, 105, 2, 0, table.score / 100);
		digitSprite.drawFrame(graphics, 112, 2, 0, table.score % 100 / 10);
		digitSprite.drawFrame(graphics, 119, 2, 0, table.score % 10);
		// The corner card shows the level rank in the trump suit, or in column 4 when there is no
		// trump.
		if (table.trump == -1) {
			cardSprite.drawFrame(graphics, 0, 0, 4, table.levelRank - 2);
			return;
		}
		cardSprite.drawFrame(graphics, 0, 0, table.trump, table.levelRank - 2);
	}

	private void drawHand(Graphics graphics) {
		int y = 320 - 3 * fontHeight;
		int count = 0;
		int lastIndex = 0;
		for (int i = 0; i < 33; i++) {
			if (table.handCodes[i] != 0) {
				count++;
			}
			// lastIndex keeps moving while the count stays at 17, so it ends just before the slot
			// of the 18th card.
			if (count == 17) {
				lastIndex = i;
			}
		}
		// 超过17张时分两行显示
		if (count > 17) {
			// Beyond 17 cards, the rest go in a right-aligned upper row one card height higher.
			// For example, 25 cards put 8 there starting at x = 240 - 96 = 144.
			drawCardRow(graphics, lastIndex + 1, 33, 240 - (count - 17) * cardSpacing, y - 25);
			drawCardRow(graphics, 0, lastIndex + 1, 0, y);
			return;
		}
		drawCardRow(graphics, 0, 33, 0, y);
	}

	private void drawCardRow(Graphics graphics, int from, int to, int x, int y) {
		for (int i = from; i < to; i++) {
			if (table.handCodes[i] != 0) {
				// Codes below 4 are suit cards drawn at sprite row rank - 1; codes 4 and 5 are
				// jokers at row 13.
				if ((table.handCodes[i] & 7) < 4) {
					// 选中的牌上移5像素
					if (table.handCodes[i] < 0) {
						cardSprite.drawFrame(graphics, x, y - 5, table.handCodes[i] & 7, (table.handCodes[i] >> 8 & 0xf) - 1);
					} else {
						cardSprite.drawFrame(graphics, x, y, table.handCodes[i] & 7, (table.handCodes[i] >> 8 & 0xf) - 1);
					}
					x += cardSpacing;
				} else {
					switch (table.handCodes[i] & 7) {
					case 4:
						if (table.handCodes[i] < 0) {
							cardSprite.drawFrame(graphics, x, y - 5, 1, 13);
						} else {
							cardSprite.drawFrame(graphics, x, y, 1, 13);
						}
						x += cardSpacing;
						break;

					case 5:
						if (table.handCodes[i] < 0) {
							cardSprite.drawFrame(graphics, x, y - 5, 0, 13);
						} else {
							cardSprite.drawFrame(graphics, x, y, 0, 13);
						}
						x += cardSpacing;
						break;
					}
				}
			}
		}
	}

	/**
	 * Besides drawing, it picks a default selectedSuit when none is set, which enables the key
	 * handling in states 12 and 18.
	 */
	private void drawSuitSelector(Graphics graphics) 
	{
		int x = 240 - indicatorSprite.frameWidth >> 1; // 居中
		if (table.declarer == -1) // 尚无人亮主
		{
			// The no-trump slot is lit only with two jokers of one kind.
			if (suitCounts[4] == 2) 
			{
				indicatorSprite.drawFrame(graphics, x, 160, 0, 0); // 无主
				if (selectedSuit == -1) 
				{
					selectedSuit = 0;
				}
			} 
			else 
			{
				indicatorSprite.drawFrame(graphics, x, 160, 0, 1);
			}
			for (int i = 1; i < 5; i++) 
			{
				if (suitCounts[4 - i] > 0 && suitCounts[4] > 0) 
				{
					indicatorSprite.drawFrame(graphics, x + i * 10, 160, i, 0);
				} 
				else 
				{
					indicatorSprite.drawFrame(graphics, x + i * 10, 160, i, 1);
				}
			}
			// The loop keeps the last match, so the default is the highest eligible slot.
			if (selectedSuit == -1) {
				for (int i = 1; i < 5; i++) {
					if (suitCounts[4 - i] > 0 && suitCounts[4] > 0) {
						selectedSuit = i;
					}
				}
				return;
			}
		} 
		else if (table.declarer != 0) 
		{
			if (suitCounts[4] == 2) 
			{
				indicatorSprite.drawFrame(graphics, x, 160, 0, 0);
				if (selectedSuit == -1) 
				{
					selectedSuit = 0;
				}
			} 
			else 
			{
				indicatorSprite.drawFrame(graphics, x, 160, 0, 1);
			}
			for (int i = 1; i < 5; i++) 
			{
				if (suitCounts[4 - i] >= 2 && suitCounts[4] > 0) 
				{
					indicatorSprite.drawFrame(graphics, x + i * 10, 160, i, 0);
				} 
				else 
				{
					indicatorSprite.drawFrame(graphics, x + i * 10, 160, i, 1);
				}
			}
			if (selectedSuit == -1) 
			{
				for (int i = 1; i < 5; i++) 
				{
					if (suitCounts[4 - i] >= 2 && suitCounts[4] > 0) 
					{
						selectedSuit = i;
					}
				}
			}
		}
	}

	private void drawSelectionMarker(Graphics graphics) 
	{
		int x = 240 - indicatorSprite.frameWidth >> 1; // 居中
		if (selectedSuit != -1) 
		{
			// This reduces to x + selectedSuit * 10, under the slot drawn at x + i * 10; for
			// example, slot 2 puts the marker at x + 20.
			int markerX = x + (selectedSuit - 3) * 10 + 30;
			iconSprite.drawFrame(graphics, markerX, 170, 2, 0);
		}
	}

	private void drawCursor(Graphics graphics) {
		int x = cursor * cardSpacing + 2;
		int y = 320 - 3 * fontHeight + 25;
		if (cursor >= table.limit) {
			cursor = 0;
		}
		if (cursor < 0) {
			cursor = table.limit - 1;
		}
		// Cursor positions past 16 map onto drawHand's upper row. For example, with limit 25 and
		// cursor 20, x = 240 - 96 + 36 = 180.
		if (cursor > 16) {
			x = 240 - (table.limit - 17) * cardSpacing + (cursor - 17) * cardSpacing;
			y -= cardHeight;
		}
		iconSprite.drawFrame(graphics, x, y, 1, 0);
	}

	private void advanceMessage() {
		// A negative messageIndex stops the chain; otherwise after more than 20 ticks the entry
		// named by dialogNext is shown and the timer restarts.
		if (messageIndex >= 0) {
			messageTimer++;
			if (messageTimer > 20) {
				showMessage(dialogNext[messageIndex]);
			}
		}
	}

	private void showMessage(int index) {
		clearMessage();
		messageIndex = index;
		messageTimer = 0;
	}

	private void clearMessage() {
		messageBuffer.delete(0, messageBuffer.length());
		messageParts = 0;
		messageLengths = 0;
	}

	// 追加一段文字，每段长度按4位打包记录
	private void appendMessage(String text) {
		// For example, appending two characters and then three gives messageLengths 2 + (3 << 4) =
		// 50; each part must stay under 16 characters to fit its four bits.
		int before = messageBuffer.length();
		messageBuffer.append(text);
		int after = messageBuffer.length();
		messageLengths += after - before << (messageParts << 2);
		messageParts++;
	}

	/**
	 * Record 1 holds, in order: roundCount int, levelRank int, banker int, and one level byte per
	 * team. An empty store is created and left unread.
	 */
	private void loadRecord() {
		try {
			RecordStore store;
			if ((store = RecordStore.openRecordStore("Tractor", true)).getNumRecords() <= 0) {
				store.closeRecordStore();
				return;
			}
			byte[] record = store.getRecord(1);
			try {
				ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
				DataInputStream stream = new DataInputStream(byteStream);
				roundCount = stream.readInt();
				table.levelRank = stream.readInt();
				table.banker = stream.readInt();
				teamLevels[0] = stream.readByte();
				teamLevels[1] = stream.readByte();
				stream.close();
				byteStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			store.closeRecordStore();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
}
