/**
 * Runs a three-seat shedding card game on 54-bit masks, where bit rank*4+suit holds one of the 52
 * suited cards (rank group 0 lowest, 12 highest) and bits 52 and 53 hold the two jokers. dealCards
 * fills hands and leaves the undealt bits in remaining, then pickStartPlayer and
 * giveBottomToLandlord settle the landlord. playTurn chooses plays for seats 1 and 2, while seat
 * 0's chosen cards travel as flagged bytes in cards, through decodeHand into played[0], and are
 * judged by canBeat. classifyHand turns any mask into a style int (type in bits 0–3, rank field in
 * 4–7, run length in 8–11), and the find helpers search a hand for a play of a type above a
 * threshold rank. Most searches run on normalizeHand output, where each group's cards are packed
 * into its low bits, and buildMask slides a pattern over it.
 */
public final class DoudizhuGame {
  
  /**
   * Also the bound of most bit scans; dealCards only hands out bits 0 to 53.
   */
  private static final byte DECK_SIZE = 54;          //一副牌的张数
  
  /**
   * Bit n set means the seat holds card n; playing removes bits by subtraction, which clears them
   * because each found play is built from bits of that hand.
   */
  public long hands[] = new long[3];     // 三个玩家手中的牌，每一位表示一张牌
  /**
   * Set to all 54 bits at each deal and cleared bit by bit as cards go out, so afterwards it holds
   * the bottom cards; giveBottomToLandlord adds it to a hand without clearing it.
   */
  public long remaining;                 //保存发完牌之后剩下的牌
  /**
   * A zero entry means that seat passed or has not played this round; playTurn treats two zero
   * neighbours as a free lead.
   */
  public long played[] = new long[3];    // 保存各个位置的玩家打出的牌，方便下一个玩家对牌
  
  /**
   * Decodes as rank field 14 in bits 3–6 and type 4 in bits 0–2, matching CARD_TYPE_FLAG; the big
   * joker gives 15 and 5.
   */
  private static final byte CARD_FLAG_KINGM = 0x74;   //小王牌值
  private static final byte CARD_FLAG_KINGH =  0x7D;  //大王牌值

  private static final byte CARD_TYPE_MASK = 0x07;  //取出牌型的掩值
  
  private static final byte CARD_TYPE_FLAG = 4;  //小王的牌型是4，大王是5

  private static final byte CARD_STYLE_GT_FRIEND_9 = 9;          // 两个三张带单牌
  private static final byte CARD_STYLE_GT_FRIEND_10 = 10;      // 三张带对子
  /**
   * Shares the value 11 with CARD_STYLE_4_2_PAIR, so both names stand for the same type code in a
   * style int.
   */
  private static final byte CARD_STYLE_GT_FRIEND_11 = 11;      // 四张带一对
  private static final byte CARD_STYLE_TRIANGLES = 3;                    //三个
  private static final byte CARD_STYLE_SEQ = 6;                                  // 顺子
  private static final byte CARD_STYLE_TRIANGLES_LINE = 8;             //连续的三张
  private static final byte CARD_STYLE_LINE = 7;                                    // 连对
  private static final byte CARD_STYLE_SINGLE = 1;                                // 单张
  private static final byte CARD_STYLE_ROCKET = 14;           // 火箭（双王）
  private static final byte CARD_STYLE_BOMB = 13;                      // 炸弹
  private static final byte CARD_STYLE_2PAIR = 2;                            // 一对
  private static final byte CARD_STYLE_3_1 = 4;                                  // 3带1
  private static final byte CARD_STYLE_3_1_PAIR = 5;                        // 3带2
  private static final byte CARD_STYLE_4_1_CARD= 12;             //4带二
  private static final byte CARD_STYLE_4_2_PAIR = 11;                     //四张带一对
  
  /**
   * Style ints keep the type in the low four bits, the rank field (lowest rank group plus one, or
   * 14/15 for a joker) in bits 4–7 and the run length in bits 8–11; callers add 2 to the rank
   * field to get the beatRank the find helpers take.
   */
  private static final int CARD_STYLE_BASE_MASK = 0x0000000f;         //取出牌型
  
  /**
   * Seat 0's hand as display bytes: suit in bits 0–1 (jokers use 4 and 5 in bits 0–2), rank group
   * plus one in bits 3–6, and bit 7 as the selection flag set by setFlag; flagged entries are
   * negative, which is how decodeHand and hasFlaggedCard find them.
   */
  public  byte  cards[] = new  byte  [20]; 
  
  /**
   * Receives a copy of cards in randomizeOrder just before cards is cleared.
   */
  public  byte  lastCards[] = new  byte [20]; 
  
  public  byte[] order = new byte[20];                   // 随机打乱的0~19的序号
  
  public  byte bids[] = new byte[3];               //地主叫分信息
  public int  [] scoreDeltas = new int[3];             //各玩家本局的得分变化
  
  public byte landlord;                                //地主的位置
  
  /**
   * Static, so every instance shares it and each constructor call resets all three seats to 10.
   */
  public static int scores[]; // 各个玩家的金币信息，默认为10个金币
  
  public byte playCounts[] = new byte[3];        // 玩家打出的牌数量
  public byte handSizes[] = new byte[3];         // 玩家手上的牌数量
  
  public static int gameMode;                     // 游戏模式，决定发牌和计分的方式

  public byte firstBidder;                                //叫分开始的座位
  /**
   * Reset to 1 by reset and doubled by findBomb, findRocketBomb and canBeat when a bomb or rocket
   * is found or accepted.
   */
  private byte multiplier;                                // 倍数，每出一次炸弹或火箭翻一番
  
  /**
   * Static count of dealCards calls; mode 0 gives seat 0 a bomb only while it is below 2, that is
   * on the first deal after the class loads.
   */
  private static int roundCount;              // 记录游戏的局数
  /**
   * Static and shared: 0 is the normal state, 7 triggers the joker and bomb hand-out in
   * dealShuffled, and values 1–6 are counted down by one per shuffled deal.
   */
  static int bombCount = 0;                       // 记录电脑玩家一定几率出现炸弹的变量
  /**
   * Each allows one deliberate single-card lead per game by seat 1 or seat 2; reset sets both back
   * to zero.
   */
  private int sideOneCount;                       //记录1号、2号玩家特意出单张的次数
  private int sideTwoCount;
  
  private byte ownCardCount;                                    //0号玩家手上的牌数
  
  /**
   * playTurn sets both modes to 1 and both limits to 10 at its start; a limit of 10 restricts the
   * lone-card and exact-pair searches to rank groups 0–9, and 13 widens them to every suited
   * group.
   */
  private byte useSingleMode = 0x00;                     // 点数模式
  private byte singleRankLimit = 10;             // 点数限制
  private byte usePairMode = 0x00;             // 花色模式
  private byte pairRankLimit = 10;             // 花色限值

  /**
   * -1 marks a free slot and 1 a dealt slot; only mode 2 dealing uses it.
   */
  private byte slotUsed[] = new byte[DECK_SIZE];    // 发牌时记录每张牌是否已发出
  
  /**
   * reset moves firstBidder from 0 to 1, so setting it to 2 afterwards makes the next reset start
   * bidding at seat 0.
   */
  public DoudizhuGame() {
    scores = new int[3];
    scores[0] = scores[1] = scores[2] = 10;
    reset();
    firstBidder = 2;
  }

  /**
   * Must run before dealCards, because dealing only ORs cards into hands and needs them empty; it
   * also rotates firstBidder by one seat, wrapping 2 to 0.
   */
  public final void reset() {
    landlord = -1;
    playCounts[0] = playCounts[1] = playCounts[2] = 0;
    handSizes[0] = handSizes[1] = handSizes[2] = 17;
    firstBidder++;
    firstBidder %= 3;
    multiplier = 1;
    sideOneCount = 0;
    sideTwoCount = 0;
    for (byte loc = 0; loc < 3; loc++) {
      hands[loc] = 0;
    }
    clearPlayed();
    clearDisplay();
    for (int j = 0; j < 20; j++) {
      lastCards[j] = 0;
      order[j] = 0;
    }
    // 推进随机数序列，结果不使用
    randomMask();
  }
  //保存的玩家打出的结果清空
  private void clearPlayed() {
    for (byte k = 0; k < 3; k++) {
      played[k] = 0;    
    }
  }
  
  /**
   * Mode 0 deals randomly and on the first round also swaps a bomb into seat 0; modes 1 and 3
   * charge seat 0 two points and deal randomly; mode 2 charges two points and gives each seat
   * three whole four-card rank groups plus five random cards. Each of these modes deals 17 cards
   * per seat and leaves 3 in remaining.
   */
  public final void dealCards() {
    roundCount++;
    // (1L << 54) - 1 sets bits 0 to 53, one per card.
    remaining = (1l << DECK_SIZE) - 1;

    if (gameMode == 0) {
      dealShuffled();
      if (roundCount < 2)
        giveBomb();
    }
    if (gameMode == 1) {
      scores[0] -= 2;
      dealShuffled();
    }
    if (gameMode == 2) {
      scores[0] -= 2;
      // Mark every slot free before the rejection sampling below.
      for (int i = 0; i < DECK_SIZE; i++)
        slotUsed[i] = -1;
      for (int i = 0; i < 3; i++) {
        for (int j = 0; j < 3; j++) {
          int value;
          int slotNum;
          // Redraw until the group's first slot is free; whole groups are taken together, so a
          // free first slot means a free group, and only 9 of the 13 groups are taken, so a free
          // one is always left. Values 0–12 keep jokers out.
          do {
            value = Math.abs(CardGameScreen.nextRandom() % 13);
            slotNum = value * 4;
          } while (slotUsed[slotNum] != -1);
          for (int k = slotNum; k < slotNum + 4; k++) {
            hands[i] |= 1l << k;
            slotUsed[k] = 1;
          }
        }
      }
      for (int i = 0; i < 3; i++) {
        for (int j = 0; j < 5; j++) {
          int slotNum;
          // Any of the 54 slots, jokers included, may be drawn here; taken slots are redrawn.
          do {
            slotNum = Math.abs(CardGameScreen.nextRandom() % DECK_SIZE);
          } while (slotUsed[slotNum] != -1);
          hands[i] |= 1l << slotNum;
          slotUsed[slotNum] = 1;
        }
      }
      // Remove each dealt slot from remaining, leaving the 3 undealt cards as the bottom.
      for (int i = 0; i < DECK_SIZE; i++) {
        if (slotUsed[i] == 1)
          remaining &= ~(1l << i);
      }
    }
    if (gameMode == 3) {
      scores[0] -= 2;
      dealShuffled();
    }
  }

  /**
   * 把指定的牌从其他玩家手中换给0号玩家，换出0号玩家最小的一张牌
   * @param slotNum  要换过来的牌号
   */
  private void swapIntoSeatZero(int slotNum) {
    // Seat 0 gives up its lowest card in exchange, so hand sizes stay equal; if seat 0 already has
    // the card, or it lies in the bottom cards, nothing changes.
    int lowestSlot = -1;
    int holder;

    int j;
    // 如果0号玩家没有这张牌
    if (((hands[0] >> slotNum) & 1) != 1) {
      // Assume seat 1 holds it, switch to seat 2 if not, and the next test catches the case where
      // neither does.
      holder = 1;
      // 这张牌在1号玩家手中
      if (((hands[1] >> slotNum) & 1) != 1) {
        //这张牌在2号玩家手中
        holder = 2;
      }
      // 这张牌在底牌里，不换
      if (((hands[holder] >> slotNum) & 1) != 1)
        return;
      // 找出0号玩家最小的一张牌
      for (j = 0; j < DECK_SIZE; j++) {
        if (((hands[0] >> j) & 1) == 1) {
          lowestSlot = j;
          break;
        }
      }
      // lowestSlot stays -1 only when seat 0 holds no card at all.
      if (lowestSlot >= 0) {
        hands[0] &= ~(1l << lowestSlot);
        hands[holder] &= ~(1l << slotNum);
        hands[0] |= 1l << slotNum;
        hands[holder] |= 1l << lowestSlot;
      } else
        System.out.println("not found king:" + slotNum);
    } else {

      System.out.println("--> " + slotNum + " is have!");
    }
  }

  /*****************************************************************************
   *                 给0号玩家换来一个炸弹               
   ******************************************************************************/
  private void giveBomb() {
    // Rank groups 5 to 12, since the absolute remainder by 8 is 0–7. Example: 2 gives group 7,
    // slots 28–31.
    int rank = Math.abs(CardGameScreen.nextRandom() % 8) + 5;
    System.out.println("给我一个炸弹:" + rank);
    int slotNum = rank << 2;
    // Each suit is swapped in on its own; suits seat 0 already holds, or that lie in the bottom
    // cards, are skipped by swapIntoSeatZero.
    for (int j = 0; j < 4; j++) {
      swapIntoSeatZero(slotNum + j);
    }
  }  
  
  /*****************************************************************************
   *            随机发牌，并可能把大牌换给0号玩家               
   ******************************************************************************/
  private void dealShuffled() {
    // dealSeat rotates 0, 1, 2 per card and round counts completed rotations; 17 rotations make 51
    // cards.
    byte dealSeat = 0;
    int round = 0;

    int luckLevel;
    long mask, otherSeat;
    int i;

    // Each pass draws a fresh random 64-bit mask and deals, in slot order, every card still in
    // remaining whose mask bit is set; passes repeat until 17 cards per seat are out, and cards
    // not reached stay in remaining.
    while (round < 17) {
      mask = randomMask();
      for (i = 0; i < DECK_SIZE; i++) {
        if ((((mask >> i) & 1) > 0) && (((remaining >> i) & 1) > 0)) {
          remaining &= ~(1l << i);
          hands[dealSeat] |= 1l << i;
          dealSeat++;
          if (dealSeat == 3) {
            dealSeat = 0;
            // This break leaves only the for loop; the while test then ends because round is 17.
            if ((++round) > 16) {
              break;
            }
          }
        }
      }
    }

    // With bombCount at 0, six of the ten possible remainders end the deal here with no
    // adjustment.
    if (bombCount == 0 && (Math.abs(CardGameScreen.nextRandom()) % 10) < 6)
      return;

    if (bombCount == 0)
      if (CardGameScreen.nextRandom() % 10 == 4) {
        bombCount = 7;
      }
    // luckLevel sets both where the scan starts (slot 48 + luckLevel) and the odds: a card moves
    // only when a draw of 0–9 exceeds it, so at 0 the chance is 9 in 10, and at 7 the scan starts
    // past slot 53 and does nothing.
    luckLevel = bombCount;

    int takenSlot = -1;
    int j;

    // Covers rank group 12 (slots 48–51) and the jokers: for each one seat 0 holds, seat 0 hands
    // it to seat 1 or 2 at random and takes back that seat's lowest card among slots 0–39 above
    // the slot taken last, so successive swaps take rising slots.
    for (i = luckLevel + 48; i < DECK_SIZE; i++) {
      otherSeat = Math.abs(CardGameScreen.nextRandom() % 2) + 1;

      int chance = Math.abs(CardGameScreen.nextRandom() % 10);
      if (((hands[0] >> i) & 1) == 1 && luckLevel < chance) {
        for (j = 0; j < 40; j++) {
          // takenSlot < j keeps one slot from being taken twice.
          if (takenSlot < j && ((hands[(int) otherSeat] >> j) & 1) == 1) {
            takenSlot = j;
            break;
          }
        }
        // j equals takenSlot only when the search above succeeded; otherwise j ran to 40, above
        // any slot it can take.
        if (takenSlot == j) {
          hands[0] &= ~(1l << i);
          hands[(int) otherSeat] &= ~(1l << takenSlot);
          hands[0] |= 1l << takenSlot;
          hands[(int) otherSeat] |= 1l << i;
        }
      }
    }
    // Values 1–6 count down by one per deal with a floor of 0; values above 7 are cleared and end
    // the deal, and 7 falls through to the hand-out below.
    if (bombCount <= 6) {
      bombCount--;
      if (bombCount < 0) {
        bombCount = 0;
      }
    } else {
      if (bombCount != 7) {
        bombCount = 0;
        return;
      }
    }

    // Gives seat 0 both jokers and two cards of rank group 12, then a bomb, then clears the
    // counter.
    if (bombCount == 7) {
      swapIntoSeatZero(52);
      swapIntoSeatZero(53);
      swapIntoSeatZero(48);
      swapIntoSeatZero(49);
      giveBomb();
      bombCount = 0;
    }
  }

  /**
   * Rebuilds cards from hands[0], highest slot first, so cards[0] is the best card; it ORs into
   * each entry and so relies on clearDisplay zeroing them. Example: slot 13 is group 3, suit 1,
   * giving 1 | (4 << 3) = 33.
   */
  public final void encodeHand() {
    clearDisplay();

    byte slotIx = 0;
    int i, suit, rank;

    // Starts at 54, one past the last card slot, which dealing does not set.
    for (i = DECK_SIZE; i >= 0; i--) {
      if (((hands[0] >> i) & 1) > 0) {
        if (i == 52) {

          cards[slotIx] |= CARD_FLAG_KINGM;
          slotIx++;
        } else if (i == 53) {

          cards[slotIx] |= CARD_FLAG_KINGH;
          slotIx++;
        } else {
          rank = i / 4;
          suit = i % 4;
          cards[slotIx] |= suit;
          cards[slotIx] |= (rank + 1) << 3;
          slotIx++;
        }
      }
    }
  }
  
  /**
   * Rebuilds played[0] from every cards entry with bit 7 set, reversing encodeHand; the two joker
   * constants are 1L << 52 and 1L << 53. Example: a flagged entry with rank field 4 and suit 1
   * maps to (4 - 1) * 4 + 1 = slot 13.
   */
  public final void decodeHand() {
    played[0] = 0;
    for (int i = 0; i < 20; i++) {
      if (cards[i] < 0) {
        // The low three bits tell jokers (4 and 5) from suited cards (0–3).
        if ((cards[i] & CARD_TYPE_MASK) == CARD_TYPE_FLAG)
          played[0] |= 0x10000000000000l;
        else if ((cards[i] & CARD_TYPE_MASK) == CARD_TYPE_FLAG + 1)
          played[0] |= 0x20000000000000l;
        else {
          played[0] |= 1l << (((cards[i] >> 3 & 0x0f) - 1) * 4 + (cards[i] & 0x03));
        }
      }
    }
  }
  
  /**
   * Chooses and applies a play for seat loc (1 or 2): on a free lead it calls pickPlay or
   * playSingleCard, otherwise it classifies the play to follow and dispatches on its type to a
   * find helper. The result goes to played[loc] and playCounts[loc] and out of hands[loc], with -1
   * meaning pass, and handSizes[loc] then drops by the cards played.
   */
  public final void playTurn(byte loc) {
    long n = 0;
    useSingleMode = 1;
    singleRankLimit = 10;
    usePairMode = 1;
    pairRankLimit = 10;

    // Seat 0's card count, read by the single-card rules below and by pickPlay.
    ownCardCount = countBits(hands[0]);

    // Neither other seat has a live play, so loc leads freely and old plays are cleared.
    if (played[(loc + 2) % 3] == 0 && played[(loc + 1) % 3] == 0) {
      clearPlayed();
      if (loc == 1) {
        byte otherCount = countBits(hands[2]);
        // When seat 0 is landlord and seat 2 holds one card, seat 1 leads a single once per game;
        // sideOneCount blocks a repeat.
        if (otherCount == 1 & sideOneCount == 0 && this.landlord == 0) {
          sideOneCount++;
          playSingleCard(loc);
        } else
          pickPlay(loc);
      }
      if (loc == 2) {
        byte otherCount = countBits(hands[1]);
        byte ownPlayCount = playCounts[0];
        // Seat 2 does the same when seat 1 holds one card, unless seat 0 is down to one card;
        // sideTwoCount rises only when seat 0's last play was one card, so otherwise this lead can
        // happen again.
        if (otherCount == 1 && ownCardCount != CARD_STYLE_SINGLE && sideTwoCount == 0 && this.landlord == 0) {
          playSingleCard(loc);
          if (ownPlayCount == CARD_STYLE_SINGLE) {
            sideTwoCount++;
          }
        } else {
          pickPlay(loc);
        }
      }
    } else {
      // Default to the play of the seat just before loc.
      long lastPlay = played[(loc + 2) % 3];

      // Seat 1 follows seat 0 when seat 0 has a play and then searches all 13 suited groups;
      // following seat 2 widens the search only when seat 1 or 2 is landlord.
      if (loc == 1) {
        if (played[0] != 0) {
          singleRankLimit = 13;
          pairRankLimit = 13;
          lastPlay = played[0];
        } else if (played[2] != 0) {
          if (landlord == 2 || (landlord == 1)) {
            singleRankLimit = 13;
            pairRankLimit = 13;
          }
          lastPlay = played[2];
        }
      }
      // For seat 2, lastPlay is played[1] in both outcomes of the first test; the landlord check
      // only decides whether the search widens.
      if (loc == 2) {
        if (played[1] != 0) {
          if (landlord == 1 || (landlord == 2)) {
            singleRankLimit = 13;
            pairRankLimit = 13;
            lastPlay = played[1];
          }
        } else if (played[0] != 0) {
          singleRankLimit = 13;
          pairRankLimit = 13;
          lastPlay = played[0];
        }
      }

      // Example: seat 0 led slot 13 alone; classifyHand gives rank field 4, so beatRank is 6 and
      // searches start at slot (6 - 2) * 4 = 16, the first slot of the next group.
      int style = classifyHand(lastPlay);

      switch (style & CARD_STYLE_BASE_MASK) {
      case CARD_STYLE_SINGLE:

        boolean found = false;
        // Seat 2 plays its highest beating card when seat 0 has one card left.
        if (ownCardCount == CARD_STYLE_SINGLE && loc == 2) {
          n = findHighestSingle(loc, (style >> 4 & 0x0F) + 2);
          break;
        }
        if (useSingleMode == 1) {
          byte rank = 0;
          long t = 0;

          int beatRank = (style >> 4 & 0x0F) + 2;
          // Collect only groups holding exactly one card (masks 1, 2, 4, 8) below singleRankLimit,
          // so pairs and larger sets are not broken.
          for (rank = 0; rank < singleRankLimit; rank++) {
            byte rankBits = (byte) (hands[loc] >> (rank * 4) & 0x0f);
            if (rankBits == 0x01 || rankBits == 0x02 || rankBits == 0x04 || rankBits == 0x08) {

              t += ((long) rankBits << (rank * 4));

            }

          }
          // First lone card at or above the threshold slot.
          for (int c = (beatRank - 2) * 4; c < DECK_SIZE; c++) {
            if (((t >> c) & 1) > 0) {
              n = 1l << c;
              found = true;
              break;
            }
          }
          // Only the widened limit falls back to any card in the hand from the threshold up,
          // jokers included; otherwise the seat passes.
          if (!found) {
            if (singleRankLimit == 13) {
              for (int c = (beatRank - 2) * 4; c < DECK_SIZE; c++) {
                if (((hands[loc] >> c) & 1) > 0) {
                  n = 1l << c;
                  found = true;
                  break;
                }
              }
            }
          }
          if (!found) {
            n = -1l;
          }
        } else {
          n = findLowestSingle(loc, (style >> 4 & 0x0F) + 2);
        }
        break;
      case CARD_STYLE_2PAIR:
        if (usePairMode == 1) {
          long t = 0L, u;
          int rank = 0;

          int beatRank = (style >> 4 & 0x0F) + 2;
          // t gathers groups holding exactly two cards below pairRankLimit; with the widened limit
          // the whole hand is used instead, so triples and bombs may be split.
          for (rank = 0; rank < pairRankLimit; rank++) {
            byte rankBits = (byte) (hands[loc] >> (rank * 4) & 0x0f);
            if (rankBits == 0x03 || rankBits == 0x05 || rankBits == 0x06 || rankBits == 0x09 || rankBits == 0x0A || rankBits == 0x0C) {

              t += ((long) rankBits << (rank * 4));
            }

          }

          if (pairRankLimit == 13) {
            t = hands[loc];
          }
          int d = 0;
          // r是按点数压缩后的牌，用来找对子；t保留原来的牌位，用来取牌
          long r = normalizeHand(t);
          // k is the led pair packed into the led group's low bits, so a found pair mask greater
          // than it sits in a higher group. Example: a led pair in group 3 gives beatRank 6 and k
          // = 3L << 12.
          long k = 0;
          if ((beatRank) > 2) {
            k |= 3l << ((beatRank - 3) * 4);
          }
          search: for (;;) {
            // Lowest group in r holding two or more cards, or -1.
            u = buildMask(2, 1, r);

            if (u <= -1) {
              n = -1l;
              break;
            } else {

              if (u > k) {
                for (int i = 0; i < 52; i += 4) {

                  if (((u >> i) & 1) > 0) {
                    d = 0;
                    long pair = 0l;
                    // Take the first two real cards of that group from t, since r only holds
                    // packed counts.
                    for (int slot = i; slot < i + 4; slot++) {
                      if (((t >> slot) & 1) > 0) {
                        d++;
                        pair |= 1l << slot;
                        if (d == 2) {
                          if (i == 52) {
                            multiplier = (byte) (multiplier << 1);
                          }
                          n = pair;
                          break search;
                        }
                      }
                    }
                    break;
                  }
                }
              }
            }
            // Drop the pair bits and repack: a packed triple 0b111 minus 0b11 leaves 0b100, which
            // repacks to one card and no longer counts as a pair, so the loop moves up a group.
            r = normalizeHand(r - u);
          }
        } else {
          n = findPair(loc, (style >> 4 & 0x0F) + 2);
        }
        break;
      case CARD_STYLE_TRIANGLES:
        n = findTriple(loc, (style >> 4 & 0x0F) + 2);
        break;
      case CARD_STYLE_3_1:
        n = findTripleWithSingle(loc, (style >> 4 & 0x0F) + 2);
        break;
      case CARD_STYLE_3_1_PAIR:
        n = findTripleWithPair(loc, (style >> 4 & 0x0F) + 2);
        break;
      case CARD_STYLE_SEQ:
        n = findStraight(loc, (style >> 4 & 0x0F) + 2, (style >> 8 & 0x0F));
        break;
      case CARD_STYLE_LINE:
        n = findPairStraight(loc, (style >> 4 & 0x0F) + 2, (style >> 8 & 0x0F));
        break;
      case CARD_STYLE_TRIANGLES_LINE:
        n = findTripleStraight(loc, (style >> 4 & 0x0F) + 2, (style >> 8 & 0x0F));
        break;
      case CARD_STYLE_GT_FRIEND_9:
        n = findTripleStraightWithSingles(loc, (style >> 4 & 0x0F) + 2, 2);
        break;
      case CARD_STYLE_GT_FRIEND_10:
        n = findTripleStraightWithPairs(loc, (style >> 4 & 0x0F) + 2, 2);
        break;
      case CARD_STYLE_GT_FRIEND_11:
        n = findBombWithPair(loc, (style >> 4 & 0x0F) + 2);
        break;
      case CARD_STYLE_4_1_CARD:
        n = findBombWithSingles(loc, (style >> 4 & 0x0F) + 2);
        break;
      case CARD_STYLE_BOMB:
        n = findBomb(loc, (style >> 4 & 0x0F) + 2);
        break;
      case CARD_STYLE_ROCKET:
        n = findRocketBomb(loc);
        break;
      }

      // -1 marks a pass: the seat's play is cleared so a later seat sees it as passed.
      if (n == -1) {
        playCounts[loc] = 0;
        played[loc] = 0;
      } else {
        byte c = 0;
        for (byte k = 0; k < DECK_SIZE; k++) {
          if (((n >> k) & 1) > 0)
            c++;
        }
        playCounts[loc] = c;

        played[loc] = n;

        hands[loc] -= n;

      }
    }

    // Runs after either branch; a pass leaves played[loc] at zero, so no count changes.
    for (byte l = 0; l < DECK_SIZE; l++)
      if (((played[loc] >> l) & 1) > 0) {
        handSizes[loc]--;
      }
  }
  
  /**
  *  自由出牌时，从复杂的牌型到单张依次寻找可以出的牌
  */
  private void pickPlay(byte loc) {
    // Tries type codes 12 down to 1 with beatRank 2, meaning no threshold, and plays the first
    // that exists; bombs (13) and the rocket (14) are not tried here. For seat 2, preference 1
    // plays singles highest-first when seat 0 holds one card, and preference 2 swaps the pair try
    // for the lowest single when seat 0 holds two.
    long n = 0;
    int preference = 0;
    for (int i = 11; i >= 0; i--) {
      if (loc == 2) {
        if (ownCardCount == 1)
          preference = 1;
        if (ownCardCount == 2)
          preference = 2;
      }
      if ((n = findPattern(loc, i + 1, preference)) != -1)
        break;
    }
    hands[loc] -= n;
    played[loc] = n;
    byte c = 0;
    for (byte k = 0; k < DECK_SIZE; k++) {
      if (((n >> k) & 1) > 0)
        c++;
    }
    playCounts[loc] = c;
  }

  /**
   * Leads the seat's lowest card.
   */
  private void playSingleCard(byte loc) {
    long n = findPattern(loc, CARD_STYLE_SINGLE, 0);

    hands[loc] -= n;
    played[loc] = n;
    byte c = 0;
    for (byte k = 0; k < DECK_SIZE; k++) {
      if (((n >> k) & 1) > 0)
        c++;
    }
    playCounts[loc] = c;
  }

  /**
   * Maps a type code to its find helper with beatRank 2 and the shortest lengths 5 for straights,
   * 3 for pair runs and 2 for triple runs; a code outside 1–14 returns 0.
   */
  private long findPattern(byte loc, int style, int preference) {
    long n = 0l;
    switch (style) {
    case CARD_STYLE_SINGLE:
      if (preference == 1) {
        n = findHighestSingle(loc, 2);
      } else {
        n = findLowestSingle(loc, 2);
      }
      break;
    case CARD_STYLE_2PAIR:
      if (preference == 2) {
        n = findLowestSingle(loc, 2);
      } else {
        n = findPair(loc, 2);
      }
      break;
    case CARD_STYLE_TRIANGLES:
      n = findTriple(loc, 2);
      break;
    case CARD_STYLE_3_1:
      n = findTripleWithSingle(loc, 2);
      break;
    case CARD_STYLE_3_1_PAIR:
      n = findTripleWithPair(loc, 2);
      break;
    case CARD_STYLE_SEQ:
      n = findStraight(loc, 2, 5);
      break;
    case CARD_STYLE_LINE:
      n = findPairStraight(loc, 2, 3);
      break;
    case CARD_STYLE_TRIANGLES_LINE:
      n = findTripleStraight(loc, 2, 2);
      break;
    case CARD_STYLE_GT_FRIEND_9:
      n = findTripleStraightWithSingles(loc, 2, 2);
      break;
    case CARD_STYLE_GT_FRIEND_10:
      n = findTripleStraightWithPairs(loc, 2, 2);
      break;
    case CARD_STYLE_GT_FRIEND_11:
      n = findBombWithPair(loc, 2);
      break;
    case CARD_STYLE_4_1_CARD:
      n = findBombWithSingles(loc, 2);
      break;
    case CARD_STYLE_BOMB:
      n = findBomb(loc, 2);
      break;
    case CARD_STYLE_ROCKET:
      n = findRocketBomb(loc);
      break;
    }
    return n;
  }
  
  /**
   * Lowest card from slot (beatRank - 2) * 4 up, jokers included, or -1; beatRank 2 starts at slot
   * 0.
   */
  private long findLowestSingle(byte loc, int beatRank) {
    for (int c = (beatRank - 2) * 4; c < DECK_SIZE; c++) {
      if (((hands[loc] >> c) & 1) > 0) {
        return 1l << c;
      }
    }
    return -1L;
  }

  /**
   * Same range scanned from the top; slot 54 lies outside the deck, so the first real test is the
   * big joker.
   */
  private long findHighestSingle(byte loc, int beatRank) {
    for (int c = 54; c >= (beatRank - 2) * 4; c--) {
      if (((hands[loc] >> c) & 1) > 0) {
        return 1l << c;
      }
    }
    return -1L;
  }
  /**
  * 根据当前对手的出牌和自己手上拥有的牌找对子
  */
  private long findPair(byte loc, int beatRank) {
    long u;
    int i, a;

    long t = normalizeHand(hands[loc]);
    // beatRank 2 leaves beatMask at 0, so any pair qualifies; otherwise it is 0b11 at group
    // beatRank - 3, the led group.
    long beatMask = 0;
    if ((beatRank) > 2) {
      beatMask |= 3l << ((beatRank - 3) * 4);
    }
    for (;;) {

      // buildMask checks group 13 as well, so the joker pair can come back; no slot below 52
      // matches it, and it is dropped at the bottom of the loop.
      u = buildMask(2, 1, t);

      if (u <= -1) {
        return -1L;
      } else {

        if (u > beatMask) {
          for (i = 0; i < 52; i += 4) {

            if (((u >> i) & 1) > 0) {
              a = 0;
              long m = 0L;
              for (int slot = i; slot < i + 4; slot++) {
                if (((hands[loc] >> slot) & 1) > 0) {
                  a++;
                  m |= 1l << slot;
                  if (a == 2) {
                    if (i == 52) {
                      multiplier = (byte) (multiplier << 1);
                    }
                    return m;
                  }
                }
              }
              break;
            }
          }
        }
      }
      // Removing the packed pair lets the next buildMask reach a higher group; a triple drops to
      // one card, and a bomb to two, which is tried once more.
      t = normalizeHand(t - u);
    }
  }
  /**
  * 根据当前对手的出牌和自己手上拥有的牌找三张
  */
  private long findTriple(byte loc, int beatRank) {
    long u;
    int i, a;

    long t = normalizeHand(hands[loc]);
    long beatMask = 0;
    if ((beatRank) > 2) {
      // beatMask is 0b111 at the led group.
      beatMask |= 7l << ((beatRank - 3) * 4);
    }

    for (;;) {
      // Each pass takes the lowest group with three or more cards; groups not above the led one
      // are removed and repacked, a bomb becoming one card.
      u = buildMask(3, 1, t);

      if (u == -1) {
        return -1L;
      } else {

        if (u > beatMask) {
          out: for (i = 0; i < 52; i += 4) {

            if (((u >> i) & 1) > 0) {
              a = 0;
              long m = 0L;
              for (int slot = i; slot < i + 4; slot++) {
                if (((hands[loc] >> slot) & 1) > 0) {
                  a++;
                  m |= 1l << slot;
                  if (a == 3) {
                    return m;
                  }
                }
              }
              break out;
            }
            a = 0;
          }
        }
      }
      t = normalizeHand(t - u);
    }
  }
  /**
  * 找三带一，先找三张，再从剩下的牌里面找一张
  */
  private long findTripleWithSingle(byte loc, int beatRank) {
    // Attaches the lowest card left after the triple, which may be a joker, a card from a pair, or
    // the fourth card of the triple's own group.
    long k = 0, w = 0;

    k = findTriple(loc, beatRank);

    if (k == -1)
      return -1;
    else {
      w = hands[loc] - k;
    }

    for (int i = 0; i < DECK_SIZE; i++) {
      if (((w >> i) & 1) > 0) {
        return k | 1l << i;

      }
    }

    return -1L;
  }

  /**
   * Adds the first two remaining cards of the lowest group still holding two or more after the
   * triple is taken out; the scan runs through slot 52, so that can be the joker pair.
   */
  private long findTripleWithPair(byte loc, int beatRank) {
    long k = 0, w = 0;
    int d;
    int i;

    long t = 0l;

    k = findTriple(loc, beatRank);

    if (k == -1)
      return -1;
    else {
      w = hands[loc] - k;
    }

    t = normalizeHand(w);
    t = buildMask(2, 1, t);
    if (k != -1) {
      for (i = 0; i < DECK_SIZE; i += 4) {

        if (((t >> i) & 1) > 0) {
          d = 0;
          for (int slot = i; slot < i + 4; slot++) {
            if (((w >> slot) & 1) > 0) {
              d++;
              k |= 1l << slot;
              if (d == 2) {
                return k;
              }
            }
          }
        }
      }
    }

    return -1L;
  }
  /**
  * 找比对手大的顺子
  */
  private long findStraight(byte loc, int beatRank, int length) {
    // Looks for length consecutive groups with at least one card each, above the led run, taking
    // the lowest card of each. buildMask tries only 13 - length start positions, so runs use
    // groups 0–11, which is also why the pick loop stops at slot 48.
    long u;
    int c;int i;

    long t = normalizeHand(hands[loc]);
    // beatMask holds the low bit of each of the length groups from the led group up, so an
    // equal-length run starting one group higher compares larger. Example: a led run of 5 from
    // group 2 sets bits 8, 12, 16, 20 and 24.
    long beatMask = 0;
    if ((beatRank) > 2) {
      for (i = 0; i < length; i++)
        beatMask |= 1l << ((beatRank - 3) * 4 + i * 4);
    }
    
    for (;;) {

      u = buildMask(1, length, t);

      if (u <= -1) {
        return -1L;
      } else {

        if (u > beatMask) {
          c = 0;
          long m = 0l;
          for (i = 0; i < 48; i += 4) {

            if (((u >> i) & 1) > 0) {
              for (int slot = i; slot < i + 4; slot++) {
                if (((hands[loc] >> slot) & 1) > 0) {
                  m |= 1l << slot;
                  break;
                }
              }

              c++;
              if (c == length) {
                return m;
              }
            }
          }
        }
        for ( i = 0; i < DECK_SIZE; i++) {
          if (((u >> i) & 1) > 0) {
            t &= ~(15 << i);
            break;
          }
        }
      }
      t = normalizeHand(t);
    }
  }
  /**
  * 根据有玩家出的牌，去找连对
  */
  private long findPairStraight(byte loc, int beatRank, int length) {
    // Same search as findStraight with two cards per group, taking the first two real cards of
    // each group in the lowest run above the led one.
    long u;
    int c, a;
    //找玩家手牌里面的牌
    long t = normalizeHand(hands[loc]);
    long beatMask = 0;
    //玩家当前牌的级别
    if ((beatRank) > 2) {
      for (int i = 0; i < length; i++)
        beatMask |= 3l << ((beatRank - 3) * 4 + i * 4);
    }

    for (;;) {

      u = buildMask(2, length, t);

      if (u <= -1) {
        return -1L;
      } else {

        if (u > beatMask) {
          c = 0;
          long m = 0l;
          for (int i = 0; i < 48; i += 4) {

            if (((u >> i) & 1) > 0) {
              a = 0;
              for (int slot = i; slot < i + 4; slot++) {
                if (((hands[loc] >> slot) & 1) > 0) {
                  a++;
                  m |= 1l << slot;
                  if (a == 2) {
                    break;
                  }
                }
              }

              c++;
              if (c == length) {
                return m;
              }
            }
          }
        }
        // After a run not above the led one, clear its lowest group entirely so the next buildMask
        // must start at least one group higher.
        for (int i = 0; i < DECK_SIZE; i++) {
          if (((u >> i) & 1) > 0) {
            t &= ~(15L << i);
            break;
          }
        }
      }
      t = normalizeHand(t);
    }
  }
  /**
  * 找连续的三张
  */
  private long findTripleStraight(byte loc, int beatRank, int length) {
    // Same search again with three cards per group.
    long u;
    int a, c;
   //把当前玩家的手牌按点数压缩
    long t = normalizeHand(hands[loc]);
    long beatMask = 0;
    if ((beatRank) > 2) {
      for (int i = 0; i < length; i++)
        beatMask |= 7l << ((beatRank - 3) * 4 + i * 4);
    }
    for (;;) {

      u = buildMask(3, length, t);

      if (u <= -1) {
        return -1L;
      } else {

        if (u > beatMask) {
          c = 0;
          long m = 0l;
          for (int i = 0; i < 48; i += 4) {

            if (((u >> i) & 1) > 0) {
              a = 0;
              for (int slot = i; slot < i + 4; slot++) {
                if (((hands[loc] >> slot) & 1) > 0) {
                  a++;
                  m |= 1l << slot;
                  if (a == 3) {
                    break;
                  }
                }
              }

              c++;
              if (c == length) {
                return m;
              }
            }
          }
        }
        for (int i = 0; i < DECK_SIZE; i++) {
          if (((u >> i) & 1) > 0) {
            t &= ~(15L << i);
            break;
          }
        }
      }
      t = normalizeHand(t);
    }
  }
  /**
  * 找两个连续的三张，再接上2张剩下的单牌。
  */
  private long findTripleStraightWithSingles(byte loc, int beatRank, int length) {
    // Always asks for a run of two triples, whatever length is passed, then adds the two lowest
    // groups holding exactly one remaining card; pairs are not split and jokers lie above the 13
    // groups scanned, so fewer than two lone cards gives -1.
    long k = 0, w = 0;
    int i, a, c;

    long t = 0l;

    k = findTripleStraight(loc, beatRank, 2);

    if (k == -1)
      return -1;
    else {
      w = hands[loc] - k;
    }

    a = 0;
    c = 0;
    t = 0;
    for (i = 0; i < 13; i++) {
      // a is the group's four suit bits; a single-bit value marks a lone card.
      a = (byte) (w >> (i * 4) & 0x0f);
      if (a == 1 || a == 2 || a == 4 || a == 8) {
        c++;
        t += ((long) a << (i * 4));
        if (c == 2) {
          return k | t;

        }

      }
    }

    return -1L;
  }

  /**
   * A two-triple run plus the lowest group holding exactly two remaining cards; it returns on the
   * first such group, adding one pair, and k + t equals k | t because the bits are disjoint.
   */
  private long findTripleStraightWithPairs(byte loc, int beatRank, int length) {
    long k = 0, w = 0;
    int i, a;

    long t = 0l;

    k = findTripleStraight(loc, beatRank, 2);

    if (k == -1)
      return -1;
    else {
      w = hands[loc] - k;
    }

    a = 0;
    t = 0l;
    for (i = 0; i < 13; i++) {
      a = (byte) (w >> (i * 4) & 0x0f);
      if (a == 3 || a == 5 || a == 0x06 || a == 9 || a == 0x0a || a == 12) {
        t += ((long) a << (i * 4));
        return k + t;

      }
    }
    return -1L;
  }
  /**
  *  找四张带一对
  */
  private long findBombWithPair(byte loc, int beatRank) {
    // A bomb above beatRank plus the first two cards of the lowest remaining group, joker group
    // included, that still holds two or more; multiplier is doubled inside findBomb.
    long k, u, t;
    int i, a;

    k = findBomb(loc, beatRank);

    if (k == -1) {

      return -1L;
    } else {
      t = hands[loc] - k;
    }
    u = buildMask(2, 1, normalizeHand(t));
    if (k != -1) {
      for (i = 0; i < DECK_SIZE; i += 4) {

        if (((u >> i) & 1) > 0) {
          a = 0;
          for (int slot = i; slot < i + 4; slot++) {
            if (((t >> slot) & 1) > 0) {
              a++;
              k |= 1l << slot;
              if (a == 2) {
                return k;
              }
            }
          }
        }
      }
    }
    return -1L;
  }
  /**
  *  4带2
  */
  private long findBombWithSingles(byte loc, int beatRank) {
    // A bomb plus the two lowest lone-card groups of what remains.
    long k = 0, w = 0;
    int i, a, c;

    long t = 0l;

    k = findBomb(loc, beatRank);

    if (k == -1)
      return -1;
    else {
      w = hands[loc] - k;
    }

    a = 0;
    c = 0;
    t = 0l;
    for (i = 0; i < 13; i++) {
      a = (byte) (w >> (i * 4) & 0x0f);
      if (a == 1 || a == 2 || a == 0x04 || a == 8) {
        c++;
        t += ((long) a << (i * 4));
        if (c == 2) {
          return k + t;

        }

      }
    }
    return -1L;
  }
  /**
   * 找炸弹
   * @param loc 玩家的位置
   * @param beatRank 当前玩家牌值的最小值
   */
  private long findBomb(byte loc, int beatRank) {
    // Scans four-card groups from the lowest up and returns the first above the led group as 15L
    // << slot, doubling multiplier on each success; the bomb-with-kicker finders call it, so their
    // plays double it too.
    long k = 0, u;
    int i;
    long t = normalizeHand(hands[loc]);
    long beatMask = 0;
    if ((beatRank) > 2) {
      // beatMask is a full group at the led rank, so only a higher group compares larger.
      beatMask |= 15l << ((beatRank - 3) * 4);
    }

    for (;;) {
      u = buildMask(4, 1, t);

      if (u == -1) {
        return -1L;
      } else {

        if (u > beatMask) {

          for (i = 0; i < DECK_SIZE; i += 4) {
            if (((u >> i) & 1) > 0) {
              k = 0l;
              k |= 15l << i;
              multiplier = (byte) (multiplier << 1);
              return k;
            }
          }

        }
      }
      t = normalizeHand(t - u);
    }
  }
  /**
   * 找火箭
   */
  private long findRocketBomb(byte loc) {
    // Bits 52 and 53 both set means both jokers.
    int t = (int) (hands[loc] >> 52 & 3);
    if (t == 3) {
      multiplier = (byte) (multiplier << 1);
      return (long) 0x03 << 52;
    }
    return -1L;
  }
  /**
   * 把手牌中的空位移到后面
   */
  public final void removeZeroCards() {
    // Compacts cards[0..handSizes[0]) by pulling the next non-zero entry into each zero slot,
    // keeping order, and stops once only zeros remain after i.
    int i, j;
    for (i = 0; i < handSizes[0]; i++) {
      if (cards[i] == 0) {
        for (j = i + 1; j < handSizes[0]; j++) {
          if (cards[j] != 0) {
            cards[i] = cards[j];
            cards[j] = 0;
            break;
          } else if (j == handSizes[0] - 1) {
            return;
          }
        }
      }
    }

  }
  /**
  * 判断另外两个玩家是否都没有出牌
  */
  public final boolean isPassed() {
    // True when neither seat 1 nor seat 2 has a live play, so seat 0 leads freely.
    return !((played[2] != 0) || (played[1] != 0));
  }

  /**
   * 判断0号玩家出的牌是否能大过上家的牌
   */
  public final boolean canBeat() {
    // Judges played[0] against the live play of seat 2, else seat 1: a lead needs only a valid
    // type; otherwise a rocket beats all, a bomb beats non-bombs, and anything else needs the same
    // type, the same run length and a higher rank field. Accepted bombs and rockets double
    // multiplier.
    long lastPlay;
    int style;

    if ((played[2]) == 0 && (played[1]) == 0) {
      if ((style = classifyHand(played[0])) > 0) {
        if (style == CARD_STYLE_ROCKET || style == CARD_STYLE_BOMB)
          multiplier = (byte) (multiplier << 1);
        return true;
      } else
        return false;
    }

    if ((lastPlay = played[2]) == 0)
      lastPlay = played[1];

    int lastStyle = classifyHand(lastPlay);
    int ownStyle = classifyHand(played[0]);
    long ownPacked = normalizeHand(played[0]);
    long lastPacked = normalizeHand(lastPlay);

    byte ownCount = countBits(ownPacked);
    byte lastCount = countBits(lastPacked);
    int lastRankCount = 0;
    int ownRankCount = 0;
    // For plays under seven cards, count the cards in each play's lowest rank group; two plays of
    // the same type that both open with a full four-card group are ranked by that group, which
    // settles bomb against bomb.
    if (ownCount < 7 && lastCount < 7) {
      int lastRank = 0;
      int ownRank = 0;
      for (int n = 0; n < DECK_SIZE; n++) {
        if (((lastPlay >> n) & 1) > 0) {
          if (lastRankCount == 0) {
            lastRank = n / 4;
          }
          if ((n / 4) == lastRank) {
            lastRankCount++;
          }
        }
        if (((played[0] >> n) & 1) > 0) {
          if (ownRankCount == 0) {
            ownRank = n / 4;
          }
          if ((n / 4) == ownRank) {
            ownRankCount++;
          }
        }
      }
      if (lastRankCount == 4 && ownRankCount == 4 && ownRank > lastRank && (ownStyle & CARD_STYLE_BASE_MASK) == (lastStyle & CARD_STYLE_BASE_MASK))
        return true;
    }

    if ((ownStyle & CARD_STYLE_BASE_MASK) == CARD_STYLE_ROCKET) {
      System.out.println("双王的炸弹");
      multiplier = (byte) (multiplier << 1);
      return true;
    }

    if ((lastStyle & CARD_STYLE_BASE_MASK) == CARD_STYLE_ROCKET)
      return false;

    if ((ownStyle & CARD_STYLE_BASE_MASK) == CARD_STYLE_BOMB) {
      // Type codes below 13 are the non-bomb plays; the rocket cases returned above.
      if ((lastStyle & CARD_STYLE_BASE_MASK) < CARD_STYLE_BOMB) {
        multiplier = (byte) (multiplier << 1);
        System.out.println("炸弹");
        return true;
      }

      else if (((ownStyle & CARD_STYLE_BASE_MASK) >> 4 & 0x0F) > ((lastStyle & CARD_STYLE_BASE_MASK) >> 4 & 0x0F)) {
        multiplier = (byte) (multiplier << 1);
        return true;
      } else
        return false;

    }

    // Example: a triple in group 5 encodes as 0x63; a triple in group 6 gives 0x73 and wins, while
    // a straight against it fails on type.
    return ((lastStyle & CARD_STYLE_BASE_MASK) == (ownStyle & CARD_STYLE_BASE_MASK)) && (ownStyle >> 8 & 0x0F) == (lastStyle >> 8 & 0x0F)
        && ((ownStyle >> 4 & 0x0F) > (lastStyle >> 4 & 0x0F));
  }
  
  /**
   * Counts the packed cards and either decides at once (up to four cards) or tries the candidate
   * types listed for that count in order, returning the first result that is not -1, else -1.
   */
  private int classifyHand(long t) {
    int n = 0;
    long u = 0;
    long w = 0, packed = 0;
    n = countBits(packed = normalizeHand(t));
    // 按牌数列出可能的牌型，依次尝试
    byte candidates[] = new byte[8];
    for (byte i = 0; i < 8; i++)
      candidates[i] = 0;
    switch (n) {
    case 0:
      return -1;
    case 1:
      return encodePattern(packed, CARD_STYLE_SINGLE);
    case 2:

      // Both jokers return the bare rocket code, with no rank field.
      if (((packed >> 52) & 3) == 3)
        return CARD_STYLE_ROCKET;
      if ((u = buildMask(2, 1, packed)) == -1)
        return -1;
      else
        return encodePattern(u, CARD_STYLE_2PAIR);
    case 3:
      if ((u = buildMask(3, 1, packed) )== -1)
        return -1;
      else
        return encodePattern(u, CARD_STYLE_TRIANGLES);
    case 4:
      // Four cards need a triple; if they also form a bomb the bomb wins, otherwise it is three
      // with one.
      if ((u = buildMask(3, 1, packed)) == -1)
        return -1;
      if ((w = buildMask(4, 1, packed)) == -1) {
        System.out.println("3带1");
        return encodePattern(u, CARD_STYLE_3_1);
      }
      System.out.println("4个炸弹");
      return encodePattern(w, CARD_STYLE_BOMB);

    case 5:
      candidates[0] = CARD_STYLE_3_1_PAIR;
      candidates[1] = CARD_STYLE_SEQ;

      break;
    case 6:
      candidates[0] = CARD_STYLE_SEQ;
      candidates[1] = CARD_STYLE_LINE;
      candidates[2] = CARD_STYLE_TRIANGLES_LINE;
      candidates[3] = CARD_STYLE_GT_FRIEND_11;
      candidates[4] = CARD_STYLE_BOMB;
      break;
    case 7:
      candidates[0] = CARD_STYLE_SEQ;
      candidates[1] = CARD_STYLE_GT_FRIEND_9;

      break;
    case 8:
      candidates[0] = CARD_STYLE_SEQ;
      candidates[1] = CARD_STYLE_LINE;
      candidates[2] = CARD_STYLE_GT_FRIEND_10;
      candidates[3] = CARD_STYLE_4_1_CARD;
      candidates[4] = CARD_STYLE_GT_FRIEND_9;
      candidates[5] = CARD_STYLE_ROCKET;
      break;
    case 9:
      candidates[0] = CARD_STYLE_SEQ;
      candidates[1] = CARD_STYLE_TRIANGLES_LINE;
      break;
    case 10:
      candidates[0] = CARD_STYLE_SEQ;
      candidates[1] = CARD_STYLE_LINE;
      candidates[2] = CARD_STYLE_GT_FRIEND_9;
      break;
    case 11:
      candidates[0] = CARD_STYLE_SEQ;
      candidates[1] = CARD_STYLE_GT_FRIEND_10;
      break;
    case 12:
      candidates[0] = CARD_STYLE_SEQ;
      candidates[1] = CARD_STYLE_LINE;
      candidates[2] = CARD_STYLE_TRIANGLES_LINE;
      break;
    case 13:
      candidates[0] = CARD_STYLE_GT_FRIEND_9;
      break;
    case 14:
      candidates[0] = CARD_STYLE_LINE;
      candidates[1] = CARD_STYLE_GT_FRIEND_10;
      break;
    case 15:
      candidates[0] = CARD_STYLE_TRIANGLES_LINE;
      break;
    case 16:
      candidates[0] = CARD_STYLE_LINE;
      candidates[1] = CARD_STYLE_GT_FRIEND_9;
      break;
    case 17:
      candidates[0] = CARD_STYLE_GT_FRIEND_10;
      break;
    case 18:
      candidates[0] = CARD_STYLE_LINE;
      candidates[1] = CARD_STYLE_TRIANGLES_LINE;
      break;
    case 19:
      candidates[0] = CARD_STYLE_GT_FRIEND_9;
      break;
    case 20:
      candidates[0] = CARD_STYLE_LINE;
      candidates[1] = CARD_STYLE_GT_FRIEND_10;
      break;
    }

    // Some labels route to a classifier of another type: the bomb label tests four plus two
    // unpaired cards and the 4_1_CARD label four plus two pairs, both returning type 12, while
    // GT_FRIEND_11 returns four plus one pair as type 11.
    for (byte i = 0; i < 8 && candidates[i] != 0; i++) {
      switch (candidates[i]) {
      case CARD_STYLE_3_1_PAIR:
        if( classifyTripleWithPair(packed)>0)
          System.out.println("你出的是3代2");
        n = classifyTripleWithPair(packed);
        break;
      case CARD_STYLE_SEQ:
        if (classifyStraight(packed) > 0)
          System.out.println("你出的是5张或以上的顺子");
        n = classifyStraight(packed);
        break;
      case CARD_STYLE_LINE:
        if(classifyPairStraight(packed)>0)
          System.out.println("你出的是3个2连对");
        n = classifyPairStraight(packed);
        break;
      case CARD_STYLE_TRIANGLES_LINE:
        if(classifyTripleStraight(packed)>0)
          System.out.println("你出的是2个3拖相同的");
        n = classifyTripleStraight(packed);
        break;
      case CARD_STYLE_GT_FRIEND_9:
        if(classifyTwoTriples(packed)>0)
          System.out.println("开放9999999");
        n = classifyTwoTriples(packed);
        break;
      case CARD_STYLE_GT_FRIEND_10:
        if(classifyTripleStraightWithPairs(packed)>0)
          System.out.println("开放10101010101010");
        n = classifyTripleStraightWithPairs(packed);
        break;
      case CARD_STYLE_GT_FRIEND_11:
        if(classifyFourWithPair(packed)>0)
          System.out.println("4个炸弹带1对");
        n = classifyFourWithPair(packed);
        break;
      case CARD_STYLE_4_1_CARD:
        if(classifyFourWithTwoPairs(packed)>0)
          System.out.println("开放121212121212121");
        n = classifyFourWithTwoPairs(packed);
        break;
      case CARD_STYLE_BOMB:
        if(classifyFourWithSingles(packed)>0)
          System.out.println("4个炸弹带2个单牌");
        n = classifyFourWithSingles(packed);
        break;
      case CARD_STYLE_ROCKET:
        // Under the rocket label, eight cards made of two triples and a pair are typed 10 at the
        // rank of the higher triple.
        if ((u = buildMask(3, 1, (packed))) != -1) {
          if ((w = buildMask(3, 1, (packed) - u)) != -1) {
            if (buildMask(2, 1, normalizeHand(packed - u - w)) != -1) {
              n = encodePattern(w, CARD_STYLE_GT_FRIEND_10);
              break;
            }
          }
        }
        n = -1;
        break;
      default:
        n = 1;
        break;
      }
      if (n != -1)
        return n;
    }

    return -1;
  }
  
  /**
   * A four-card group whose remainder holds no group of two or more, typed 12 at the bomb's rank;
   * two jokers count as a pair and are refused.
   */
  private int classifyFourWithSingles(long t) {
    long n = 0, u, ct = 0;
    if ((u = buildMask(4, 1, t)) == -1)
      return -1;
    else {
      ct = t - u;
      n = normalizeHand(ct);
    }

    if (buildMask(2, 1, n) == -1) {
      return encodePattern(u, CARD_STYLE_4_1_CARD);
    }

    return -1;
  }

  /**
   * The lowest triple group plus a remainder that is exactly one packed pair. Example: three cards
   * of group 2 and two of group 9 encode as (3 << 4) | 5 = 0x35.
   */
  private int classifyTripleWithPair(long t) {
    long n = 0, u, ct = 0, k;
    if ((u = buildMask(3, 1, t)) == -1){
      return -1;
    } else {
      ct = t - u;
      n = normalizeHand(ct);
    }
    if ((k = buildMask(2, 1, n)) == -1) {
      return -1;
    }
    ct = n - k;
    if(ct == 0){
    return encodePattern(u, CARD_STYLE_3_1_PAIR);
    }
    return -1;
  }

  /**
   * Tries run lengths 12 down to 5 and stops at the first length any run fits; it is a straight
   * only if that run is the whole play, with the length put in bits 8–11. Example: one card in
   * each of groups 3–7 gives (4 << 4) | 6 | 5 << 8 = 0x546.
   */
  private int classifyStraight(long t) {
    long u, ct = 0;

    int i;
    for (i = 12; i >= 5; i--) {
      if ((u = buildMask(1, i, t)) != -1) {
        ct = t - u;
        if (ct == 0) {
          return encodePattern(u, CARD_STYLE_SEQ) | i << 8;
        }
        return -1;
      }
    }
    return -1;
  }

  /**
   * Same test for runs of pairs, 10 down to 3 groups.
   */
  private int classifyPairStraight(long t) {
    long u, ct = 0;
    int i;
    for (i = 10; i >= 3; i--) {
      if ((u = buildMask(2, i, t)) != -1) {
        ct = t - u;
        if (ct == 0) {
          return encodePattern(u, CARD_STYLE_LINE) | i << 8;
        }
        return -1;
      }
    }
    return -1;
  }

  /**
   * Same test for runs of triples, 6 down to 2 groups.
   */
  private int classifyTripleStraight(long t) {
    long u, ct = 0;
    int i;
    for (i = 6; i >= 2; i--) {
      if ((u = buildMask(3, i, t)) != -1) {
        ct = t - u;
        if (ct == 0) {
          return encodePattern(u, CARD_STYLE_TRIANGLES_LINE) | i << 8;
        }
        return -1;
      }

    }
    return -1;
  }

  /**
   * Two triple groups, adjacent or not, and a remainder holding no group of two or more, typed 9
   * at the rank of the higher triple.
   */
  private int classifyTwoTriples(long t) {
    long  n = 0, u, k, ct = 0;
    if ((u = buildMask(3, 1, t)) == -1)
      return -1;
    if ((k = buildMask(3, 1, t - u)) == -1)
      return -1;
    else {
      ct = t - u - k;
      n = normalizeHand(ct);
    }

    if (buildMask(2, 1, n) == -1)
      return encodePattern(k, CARD_STYLE_GT_FRIEND_9);
    return -1;
  }

  /**
   * Finds the longest run of i triples, then strips i pairs one at a time: the first pass
   * subtracts the run, later passes the previous pair, and the last pair found must use up what is
   * left. Example: two adjacent triples and two pairs give i = 2, stored as the length in bits
   * 8–11.
   */
  private int classifyTripleStraightWithPairs(long t) {
    long u = 0, k = 0, w = 0;
    int i,no;
    for (i = 6; i >= 1; i--) {
      if ((u = buildMask(3, i, t)) != -1) {
        if ((t - u) != 0) {
          w = u;

          for ( no = i; no >= 1; no--) {
            t = normalizeHand(t - w);
            w = buildMask(2, 1, t);
            if (w == -1)
              return -1;
          }
          k = t - w;

          if (k == 0) {
            return encodePattern(u, CARD_STYLE_GT_FRIEND_10) | i << 8;
          }
          return -1;
        }else
            return -1;
        }
      }
    return -1;
  }

  /**
   * A four-card group plus exactly one pair, typed 11.
   */
  private int classifyFourWithPair(long t) {
    long u, w = 0;
    long n = 0;
    if ((u = buildMask(4, 1, t)) == -1)
      return -1;
    else {
      n = normalizeHand(t - u);
    }
    if ((w = buildMask(2, 1, n)) == -1)
      return -1;
    if ((n - w) == 0)
      return encodePattern(u, CARD_STYLE_4_2_PAIR);
    return -1;
  }

  /**
   * A four-card group plus exactly two pairs, typed 12; each pass removes the previous mask and
   * repacks before looking for the next pair.
   */
  private int classifyFourWithTwoPairs(long t) {
    long u, w;
    if ((u = buildMask(4, 1, t)) == -1) {
      return -1;
    } else if (t - u == 0) {
      return -1;
    } else {
      w = u;

      for (byte turnCount = 0; turnCount < 2; turnCount++) {
        t = normalizeHand(t - w);
        w = buildMask(2, 1, t);
        if (w == -1)
          return -1;
      }

      if (t - w == 0)
        return encodePattern(u, CARD_STYLE_4_1_CARD);
    }

    return -1;
  }
  
  /**
   * The lowest set bit of u gives the rank field: slot i maps to i / 4 + 1 and the jokers to 14
   * and 15. Example: a triple mask 7L << 20 gives (5 + 1) << 4 | 3 = 0x63; an empty mask returns
   * -1.
   */
  private static int encodePattern(long u, int style) {

    for (int i = 0; i < 52; i++) {
      if (((u >> i) & 1) > 0) {
        return ((i / 4 + 1) << 4) | style;
      }
    }
    if (((u >> 52) & 1) > 0)
      return (0x0E << 4) | style;
    if (((u >> 53) & 1) > 0)
      return (0x0F << 4) | style;
    return -1;
  }
  
  /**
  *  在t中找出位置最低的、连续length个点数且每个点数都有perRank张的组合，找不到返回-1
  *   @param perRank 每个点数的张数
  *   @param length 连续的点数个数
  */
  private static long buildMask(int perRank, int length, long t) {
    // Needs packed input, because it only tests the low perRank bits of each group.
    long u = 0, rankBits = 0,positions;

    byte i = 0;
    // rankBits gets perRank low bits, 0b11 for pairs.
    for (i = 0; i < perRank; i++) {
      rankBits <<= 1;
      rankBits |= 1;
    }

    // Repeat it in length adjacent groups: pairs over 3 groups give 0x333.
    for (i = 0; i < length; i++) {
      u <<= 4;
      u |= rankBits;
    }
    
    if (length == 1)
      positions = 14;   // 单个点数时连王所在的一组也检查
    else
      positions = 13 - length;

    // Slide one group at a time from group 0 and return the first placement fully inside t, so the
    // lowest match wins. Example: packed pairs in groups 4–6 match 0x333 after four shifts,
    // returning 0x333L << 16.
    for (i = 0; i < positions; i++) {
      if ((u & t) == u) {
        return u;
      }
      u <<= 4;
    }
    return -1;
  }

  /**
   * Counts only slots 0–53.
   */
  private static byte countBits(long n) {
    byte c = 0;
    for (byte i = 0; i < DECK_SIZE; i++)
      if (((n >> i) & 1) > 0)
        c++;
    return c;
  }

  /**
   * 把每个点数的牌压到该组的低位，只保留张数
   */
  private static long normalizeHand(long n) {
    // Groups 0–12 only, so the joker group is left as it is. Example: suits 1 and 3 (0b1010)
    // become 0b0011. The result keeps counts, not suits, so callers go back to the real hand for
    // the actual cards.
    for (byte i = 0; i < 13; i++) {
      byte m = (byte) (n >> (i * 4) & 0x0f);
      long u = 0;
      switch (m) {
      case 0:break;
      case 1:
        u = 1;
        break;
      case 2:
        u = 1;
        break;
      case 4:
        u = 1;
        break;
      case 8:
        u = 1;
        break;
      case 15:
        u |= 15;
        break;
      case 3:
        u = 3;
        break;
      case 5:
        u = 3;
        break;
      case 6:
        u = 3;
        break;
      case 9:
        u = 3;
        break;
      case 10:
        u = 3;
        break;
      case 12:
        u = 3;
        break;
      case 7:
        u |= 7;
        break;
      case 11:
        u |= 7;
        break;
      case 13:
        u |= 7;
        break;
      case 14:
        u |= 7;
        break;
      }
      // Clear the group before writing its packed count.
      n = n & (~(15L << (i * 4)));
      n |= u << (i * 4);
    }
    return n;
  }
  
  /**
   * Clears bit 7, the selection flag, keeping the card code.
   */
  public static byte clearFlag(byte b) {
    return (byte) (b & 0x7F);
  }

  /**
   * Sets bit 7, making the byte negative, which is the test decodeHand and hasFlaggedCard use.
   */
  public static byte setFlag(byte b) {
    return (byte) (b | 0x80);
  }
  
  /**
   * Saves cards to lastCards and empties cards, then fills order with a permutation of 0–19:
   * indices whose bit is set in a random int come first in rising order, then the rest. Example:
   * low bits 0101 put 0 and 2 ahead of 1 and 3.
   */
  public final void randomizeOrder() {
    for (byte i = 0; i < 20; i++) {
      lastCards[i] = cards[i];
      cards[i] = 0;
    }

    int bits = CardGameScreen.nextRandom();
    int filled = 0;
    for (byte i = 0; i < 20; i++) {
      if (((bits >> i) & 1) > 0) {
        order[filled] = i;
        filled++;
      }
    }

    for (byte i = 0; i < 20; i++) {
      if (((~bits >> i) & 1) > 0) {
        order[filled] = i;
        filled++;
      }
    }
  }
  
  /**
  *  清空0号玩家的牌面
  */
  private void clearDisplay() {
    for (int i = 0; i < 20; i++) {
      cards[i] = 0;
    }
  }
  
  /**
  *  把剩下的底牌加到地主手里
  */
  public final void giveBottomToLandlord() {
    // Requires landlord set by pickStartPlayer, since -1 is not a valid index; adding works as OR
    // because remaining holds no card that is in a hand.
    hands[landlord] += remaining;
    // Seat 0 also needs its display bytes rebuilt to show the extra cards.
    if (landlord == 0) {
      clearDisplay();
      encodeHand();
      handSizes[0] = 20;
    } else {
      handSizes[landlord] = 20;
    }
  }

  /**
  *  检查玩家的手牌是否有特殊标志
  */
  public final boolean hasFlaggedCard() {
    // 0x13 is 19, so all 20 entries are checked from the end.
    for (int i = 0x13; i >= 0; i--) {
      if (cards[i] < 0) {
        return true;
      }
    }
    return false;
  }
  
  /**
  * 生成一个随机的64位掩码
  */
  private static long randomMask() {
    // Masking the second draw with 0xFFFFFFFFL keeps sign extension from overwriting the high half
    // taken from the first draw.
    return (long) CardGameScreen.nextRandom() << 32 | (CardGameScreen.nextRandom() & 0xFFFFFFFFL);
  }

  /**
   * 0–3 for suited cards, 4 or 5 for the jokers; bit 7 lies outside the mask, so flagged bytes
   * work too.
   */
  public static int suitOf(byte b) {
    return b & CARD_TYPE_MASK;
  }

  /**
   * Group plus one, or 14/15 for jokers; the & 0x0F strips the sign bits a flagged, negative byte
   * brings in.
   */
  public static int rankOf(byte b) {
    return b >> 3 & 0x0F;
  }
  
  /**
   * Sets landlord to the seat with the strictly highest bid, asking seats in turn from
   * firstBidder; a tie goes to the seat asked first, and with all bids 0 landlord keeps its value.
   * Example: firstBidder 1 and bids {3, 2, 3} pick seat 2, since seat 0's 3 is not higher.
   */
  public final void pickStartPlayer() {
    byte highestBid = 0;
    for (byte i = 0; i < 3; i++) {
      if (highestBid < bids[(firstBidder + i) % 3]) {
        highestBid = bids[(firstBidder + i) % 3];
        landlord = (byte) ((firstBidder + i) % 3);
      }
    }

  }
  
  /**
   * Only seats 1 and 2 get a bid here; bids[0] is left as it is.
   */
  public final void rollBids() {
    for (byte i = 1; i < 3; i++) {
      bids[i] = (byte) CardGameScreen.randomInRange(1, 3);
    }
  }

  /**
  *  更新三个玩家的分数
  */
  public final void updateScores(byte localPlayer) {
    // Does nothing before a landlord is chosen.
    if(this.landlord == -1)
      return;
    //按剩余手牌数计分的模式
    if(gameMode == 1 || gameMode == 3){
      // Each seat loses one point per card left in hand and localPlayer gains the sum of all three
      // counts, its own included; scoreDeltas[localPlayer] is overwritten with that sum. Example:
      // 0, 5 and 8 cards left with localPlayer 0 give +13, -5 and -8.
      int points[];
      int total = 0;
      int count = 0;
      points = new int[3];
      for (int i = 0; i < 3; i++) {
        count = 0;
        for (int j = 0; j < DoudizhuGame.DECK_SIZE; j++) {
          if (((hands[i] >> j) & 1) == 1) {
            count++;
          }
        }
        points[i] = count;
      }
      for (int k = 0; k < 3; k++) {
        scores[k] -= points[k];
          this.scoreDeltas[k] = 0 - points[k];
        }
        total = points[0] + points[1] + points[2];
        scores[localPlayer] += total;
        this.scoreDeltas[localPlayer] = total;
    }else{
      // Otherwise the landlord's bid b settles a zero-sum result: +2b for the landlord and -b for
      // each other seat when localPlayer is the landlord, the reverse when not. Example: a bid of
      // 3 moves 6 and 3 points.
      if(localPlayer == this.landlord) {
      for (byte k = 0; k < 3; k++) {
        if(k == landlord){
          scores[k] += 2 * bids[this.landlord];
            this.scoreDeltas[k] = 2 * bids[this.landlord];
          }
          else{
            scores[k] -= bids[this.landlord];
            this.scoreDeltas[k] = 0 - bids[this.landlord];
          }
        }
      }
      else{
        for (byte k = 0; k < 3; k++) {
          if(k == landlord){
            scores[k] -= 2 * bids[this.landlord];
            this.scoreDeltas[k] = 0 - 2 * bids[this.landlord];
          }
          else{
            scores[k] += bids[this.landlord];
            this.scoreDeltas[k] = bids[this.landlord];
          }
        }
      }
    }
  }
}
