/**
 * Keeps the cards of a four-seat, two-deck trick game that has a trump suit and a level rank. It
 * deals the cards, chooses plays for seats and judges plays. Each hand column is an int with two
 * bits per rank slot, so a slot holds zero, one or two copies. Columns 0-3 are suits, and column 4
 * gathers the level cards and the cards applyLayout lifts out of bits 26-29 of column 3. deal
 * fills dealtHands, and applyLayout copies that into cells, applies the trump and builds seat 0's
 * handCodes. In a trick, playOne (or collectTaken checked by canPlay) fills playedCards, which
 * classify, trickWinner and addScore read, all steered by the suit and cardsPerPlay that the lead
 * sets.
 */
public final class HandPlanner {

    /**
     * Current hands. Rows 0-3 are seats and row 4 is the bottom; columns 0-3 are suits and column
     * 4 holds level cards and jokers. Rank slot r uses bits 2r and 2r+1: a value of 1 or 2 there
     * is one copy, and 3 is a pair.
     */
    public int[][] cells;
    /**
     * The deal as deal leaves it, before level cards move; applyLayout rebuilds cells from it each
     * time, so a layout can be redone with another trump.
     */
    private int[][] dealtHands;
    public int[][] pendingHands;
    /**
     * Cards each seat has put into the current trick, in the same column layout as cells; row 0
     * also receives seat 0's selection through collectTaken.
     */
    public int[][] playedCards;
    /**
     * Seat 0's cards as codes: bits 0-2 a suit field, bits 3-7 the card's bit in its column, bits
     * 8-11 its rank slot plus one where set, bit 12 set for column-4 cards; a negative code (bit
     * 15 set) marks a selected card.
     */
    public short[] handCodes;
    public short[] dealtCodes;
    public short[] dealOrder;
    /**
     * Face value of the level rank; it sits at rank slot levelRank - 2, so 2 is slot 0. reset
     * leaves it alone.
     */
    public int levelRank;
    /**
     * Trump suit column 0-3, or -1 for none, in which case only column 4 counts as trump.
     */
    public int trump;
    /**
     * Seat whose played row updateHands turns into the bottom; reset leaves it alone.
     */
    public int banker;
    public int declarer;
    /**
     * Points gathered from the bottom by addScore.
     */
    public int score = 0;
    /**
     * How many leading handCodes entries compactCodes packs.
     */
    public int limit = 25;
    /**
     * Cards each seat must play this trick; playOne's lead sets it and canPlay requires a
     * follower's selection to match it.
     */
    public int cardsPerPlay;
    /**
     * Led column for the trick: 0-3 for a side suit, 4 when trumps were led, -1 before a lead;
     * classify, bestSoFar and the take helpers all read it.
     */
    private int suit;
    public int preferredSuit;

    /**
     * Zeroes the arrays (repeating Java's default values) and starts at level 2 with no trump,
     * banker or declarer.
     */
    public HandPlanner() {
        cells = new int[6][5];
        dealtHands = new int[6][5];
        pendingHands = new int[6][5];
        playedCards = new int[4][5];
        handCodes = new short[33];
        dealtCodes = new short[25];
        dealOrder = new short[25];
        for (int k = 0; k < 6; ++k) {
            for (int j = 0; j < 5; ++j) {
                cells[k][j] = 0;
                dealtHands[k][j] = 0;
            }
        }
        for (int i = 0; i < 33; ++i) {
            handCodes[i] = 0;
        }
        levelRank = 2;
        trump = -1;
        banker = -1;
        declarer = -1;
        cardsPerPlay = 1;
        preferredSuit = TractorScreen.randomIndex(0, 4);
    }

    /**
     * Clears per-hand state between hands while levelRank and banker carry over; suit returns to
     * -1 and cardsPerPlay to 0 until the next lead sets them.
     */
    public final void reset() {
        suit = -1;
        cardsPerPlay = 0;
        trump = -1;
        declarer = -1;
        limit = 25;
        score = 0;
        preferredSuit = TractorScreen.randomIndex(0, 4);
        for (int k = 0; k < 6; ++k) {
            for (int j = 0; j < 5; ++j) {
                cells[k][j] = 0;
                dealtHands[k][j] = 0;
                pendingHands[k][j] = 0;
            }
        }
        for (int i = 0; i < 33; ++i) {
            handCodes[i] = 0;
            // dealtCodes and dealOrder have 25 entries, so only the first 25 of the 33 indices
            // touch them.
            if (i < 25) {
                dealtCodes[i] = 0;
                dealOrder[i] = 0;
            }
        }
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 5; ++col) {
                playedCards[row][col] = 0;
            }
        }
    }

    /**
     * Shares out two decks, each held as a 64-bit mask of cards still to deal, by consuming random
     * 64-bit words. Each set bit that matches a card still in the current deck's mask gives that
     * card to the next seat in turn. Words alternate between the decks, and dealing stops after 25
     * full rounds of four seats, 100 cards.
     */
    public final void deal() {
        // one mask per deck; a set bit is a card still to be dealt
        long[] remaining = new long[2];
        // Both decks start from the same mask; bit i is card index i in markOne's terms, column i
        // / 16 and slot i % 16.
        remaining[0] = remaining[1] = 9223125742492000255L;
        int half = 0;
        for (int round = 0, seat = 0; round < 25; ) {
            long bits = ((long) TractorScreen.nextRandom() << 32) | (long) TractorScreen.nextRandom();
            for (int bit = 0; bit < 64; bit++) {
                // A bit deals only while still set in remaining[half], and dealing clears it, so
                // no card leaves one deck twice.
                if ((bits >> bit & 1) > 0 && (remaining[half] >> bit & 1) > 0) {
                    remaining[half] &= ~(1L << bit);
                    markOne(seat, bit);
                    ++seat;
                    // After seat 3 a round ends; at round 25 the break leaves the bit loop and the
                    // outer condition ends dealing.
                    if (seat == 4) {
                        seat = 0;
                        ++round;
                        if (round > 24)
                            break;
                    }
                }
            }
            // Next word draws from the other deck.
            ++half;
            half %= 2;
        }
        // whatever is left over goes to the bottom row
        for (half = 0; half < 2; ++half) {
            for (int bit = 0; bit < 64; bit++) {
                if ((remaining[half] >> bit & 1) > 0) {
                    // markOne records a card that both decks left over as the slot's second copy.
                    markOne(4, bit);
                }
            }
        }
    }

    /**
     * Rebuilds cells from the deal for the given trump, optionally gives the bottom to one seat,
     * moves level cards and jokers into column 4, and rebuilds seat 0's handCodes. A seat outside
     * 0-3 skips the handover, and the bottom stays in row 4 in either case.
     */
    public final void applyLayout(int trumpSuit, int seat) {
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 5; col++) {
                cells[row][col] = dealtHands[row][col];
            }
        }
        trump = trumpSuit;
        for (int i = 0; i < 33; ++i) {
            handCodes[i] = 0;
        }
        if (seat < 4 && seat > -1) {
            // hand the bottom cards to the given seat
            for (int col = 0; col < 5; ++col) {
                for (int bit = 0; bit < 32; bit++) {
                    if ((cells[4][col] >> bit & 1) > 0) {
                        // If the seat already has this card, the bottom copy fills the slot's
                        // upper bit; otherwise it takes the lower bit.
                        if ((cells[seat][col] >> bit & 1) > 0)
                            cells[seat][col] |= 1 << bit + 1;
                        else
                            cells[seat][col] |= 1 << bit;
                    }
                }
            }
        }
        // move the level cards and the jokers into column 4
        for (int row = 0; row < 5; ++row) {
            for (int col = 0; col < 4; ++col) {
                // For suit column col, the level slot's two bits move to column 4 bits 2*col and
                // 2*col+1. Example: levelRank 5 is slot 3, bits 6-7; a pair of them in suit 2
                // becomes bits 4-5 of column 4.
                cells[row][4] |= (cells[row][col] >> (levelRank - 2 << 1) & 3) << (col << 1);
                cells[row][col] &= ~(3 << (levelRank - 2 << 1));
            }
            // The trump suit's own level cards leave bits 0-7 for bits 8-9, above the other suits'
            // level cards.
            if (trump > -1) {
                int levelCards = cells[row][4] >> (trump << 1) & 3;
                cells[row][4] &= ~(3 << (trump << 1));
                cells[row][4] |= levelCards << 8;
            }
            // Bits 26-29 of column 3 go to bits 10-13 of column 4, and the mask clears exactly
            // those four bits from column 3.
            cells[row][4] |= (cells[row][3] >> 26 & 0xf) << 10;
            cells[row][3] &= 0xc3ffffff;
        }
        // Codes cover seat 0 only and are written highest bit first: column 4 from bit 13 down,
        // then the trump suit, then each other suit in column order.
        int index = 0;
        for (int bit = 13; bit >= 0; --bit) {
            if ((cells[0][4] >> bit & 1) > 0) {
                // Column-4 codes carry bit 12: bits 10-11 get suit field 4, bits 12-13 get 5, and
                // level cards get their suit and rank. Example: bit 5 with levelRank 5 gives 40 +
                // 4096 + 2 + 1024 = 5162.
                handCodes[index] |= bit << 3;
                handCodes[index] |= 0x1000;
                switch (bit) {
                    case 10:
                    case 11:
                        handCodes[index] |= 4;
                        break;
                    case 12:
                    case 13:
                        handCodes[index] |= 5;
                        break;
                    case 8:
                    case 9:
                        if (trump != -1) {
                            handCodes[index] |= trump;
                            handCodes[index] |= levelRank - 1 << 8;
                        }
                        break;
                    default:
                        handCodes[index] |= bit >> 1;
                        handCodes[index] |= levelRank - 1 << 8;
                        break;
                }
                ++index;
            }
        }
        if (trump != -1) {
            for (int bit = 25; bit >= 0; bit--) {
                if ((cells[0][trump] >> bit & 1) > 0) {
                    handCodes[index] |= trump;
                    handCodes[index] |= bit << 3;
                    // The rank field is slot plus one: bit 23 is slot 11, stored as 12 in bits
                    // 8-11.
                    handCodes[index] |= (bit >> 1) + 1 << 8;
                    ++index;
                }
            }
        }
        for (int s = 0; s < 4; s++) {
            if (s != trump) {
                for (int bit = 25; bit >= 0; bit--) {
                    if ((cells[0][s] >> bit & 1) > 0) {
                        handCodes[index] |= s;
                        handCodes[index] |= bit << 3;
                        handCodes[index] |= (bit >> 1) + 1 << 8;
                        ++index;
                    }
                }
            }
        }
    }

    /**
     * Counts the cards a seat has played by testing bits 0-25 of each column; a pair counts as
     * two.
     */
    public final int countTaken(int seat) {
        int count = 0;
        for (int col = 0; col < 5; ++col) {
            if (playedCards[seat][col] != 0) {
                for (int bit = 0; bit < 26; bit++) {
                    if ((playedCards[seat][col] >> bit & 1) > 0) {
                        ++count;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Makes the banker's played cards the new bottom row and clears them from playedCards. banker
     * must be a seat 0-3 here, since -1 indexes out of range.
     */
    public final void updateHands() {
        for (int i = 0; i < 5; ++i) {
            cells[4][i] = playedCards[banker][i];
        }
        clearRow(banker);
    }

    public final void clearRow(int row) {
        for (int j = 0; j < 5; ++j)
            playedCards[row][j] = 0;
    }

    /**
     * Turns seat 0's marked codes (bit 15 set) into playedCards[0] bits: bit 12 sends the card to
     * column 4, otherwise the low two bits pick the suit column, and bits 3-7 give the bit.
     * Example: marked 5162 sets bit 5 of column 4. It only ORs bits in, so earlier selections stay
     * until row 0 is cleared.
     */
    public final void collectTaken() {
        for (int i = 0; i < 33; i++) {
            if (handCodes[i] < 0) {
                if ((handCodes[i] & 0x1000) > 0) {
                    playedCards[0][4] |= 1 << (handCodes[i] >> 3 & 0x1f);
                } else {
                    playedCards[0][handCodes[i] & 3] |= 1 << (handCodes[i] >> 3 & 0x1f);
                }
            }
        }
    }

    /**
     * Adds the bottom row's points, times a factor from the seat's play, to score. In side columns
     * bits 6-7, 16-17 and 22-23 are worth 5, 10 and 10 per copy.
     */
    public final void addScore(int seat) {
        int points = 0;
        for (int col = 0; col < 4; ++col) {
            if (cells[4][col] != 0) {
                for (int copy = 0; copy < 2; copy++) {
                    if ((cells[4][col] >> copy + 6 & 1) > 0) {
                        points += 5;
                    }
                    if ((cells[4][col] >> copy + 16 & 1) > 0) {
                        points += 10;
                    }
                    if ((cells[4][col] >> copy + 22 & 1) > 0) {
                        points += 10;
                    }
                }
            }
        }
        // When the level rank is 5, 10 or 13, each level card in column 4 bits 0-9 adds 5, 10 or
        // 10; jokers in bits 10-13 add nothing.
        if (levelRank == 5 || levelRank == 10 || levelRank == 13) {
            int value = levelRank;
            if (levelRank == 13)
                value = 10;
            if (cells[4][4] != 0) {
                for (int bit = 0; bit < 10; bit++) {
                    if ((cells[4][4] >> bit & 1) > 0) {
                        points += value;
                    }
                }
            }
        }
        if (points == 0)
            return;
        // The factor is 2, or four times the run length for a pure pair run (type 4 or 14).
        // Example: a bottom with bits 6 and 16 set holds 15 points; won by a run of two pairs it
        // adds 15 * 8 = 120, won by a single it adds 30.
        int type = classify(seat);
        int factor = 2;
        if (type == 4) {
            // The run is read from the led suit column, so suit must still hold this trick's lead.
            factor = maxLength(playedCards[seat][suit]) << 2;
        }
        if (type == 14) {
            factor = maxLevel(seat, false) << 2;
        }
        score += points * factor;
    }

    /**
     * Returns the seat whose play wins the trick led by leader. Another seat's play is compared
     * only when its type can compete with the current best, and it must strictly beat the best to
     * replace it. Single-card cases walk seats in play order from the leader, so the earlier of
     * equal cards keeps the trick. A lead of type -1 or an unlisted type leaves the leader
     * winning.
     */
    public final int trickWinner(int leader) {
        int type = classify(leader);
        int best = leader;
        int bestType = type;
        switch (type) {
            // Several side cards without a pair: any trump play (type above 10) takes over, and
            // two multi-card trump plays are settled by preferOf on their top card.
            case 2:
                for (int other = 0; other < 4; other++) {
                    if (other != leader) {
                        int otherType;
                        if ((otherType = classify(other)) > 11 && bestType > 11) {
                            best = preferOf(best, other);
                            bestType = classify(best);
                        } else if (bestType < 10 && otherType > 10) {
                            best = other;
                            bestType = otherType;
                        }
                    }
                }
                break;
            // Side lead of pairs mixed with singles: only trump plays holding pairs (13 or 14) can
            // take it, and between two of them choose uses the leader's longest run as the bar.
            case 3: {
                int length = maxLength(playedCards[leader][suit]);
                for (int other = 0; other < 4; other++) {
                    if (other != leader) {
                        int otherType = classify(other);
                        if (bestType < 10 && otherType > 12) {
                            best = other;
                            bestType = otherType;
                        }
                        if (bestType > 12 && otherType > 12)
                            best = choose(best, other, length);
                    }
                }
                break;
            }
            // Pure side-suit pair run: a pure trump run (14) takes it; trump runs compare by
            // betterTaken on trump columns, and side runs compare by raw suit column value.
            case 4:
                for (int other = 0; other < 4; other++) {
                    if (other != leader) {
                        int otherType = classify(other);
                        if (bestType == 4 && otherType == 14) {
                            best = other;
                            bestType = otherType;
                        }
                        if (bestType == 14 && otherType == 14)
                            best = betterTaken(best, other, true);
                        if (bestType == 4 && otherType == 4) {
                            best = betterTaken(best, other, false);
                            bestType = classify(best);
                        }
                    }
                }
                break;
            // Multi-card trump lead without pairs: each other multi-card trump play competes
            // through preferOf.
            case 12:
                for (int other = 0; other < 4; other++) {
                    if (other != leader && classify(other) > 11)
                        best = preferOf(best, other);
                }
                break;
            // Single side card: same-suit singles compare by normalized rank, a single trump beats
            // a side single, and two single trumps compare through betterOf with trumps.
            case 1:
                for (int step = 0; step < 4; step++) {
                    int other = (leader + step) % 4;
                    if (other != leader) {
                        int otherType = classify(other);
                        if (bestType == 1 && otherType == 1) {
                            best = betterOf(best, other, false);
                            bestType = classify(best);
                        } else {
                            if (bestType == 11 && otherType == 11) {
                                best = betterOf(best, other, true);
                                bestType = classify(best);
                            }
                            if (bestType == 1 && otherType == 11) {
                                best = other;
                                bestType = otherType;
                            }
                        }
                    }
                }
                break;
            // Single trump lead: only other single trumps compete.
            case 11:
                for (int step = 0; step < 4; step++) {
                    int other = (leader + step) % 4;
                    if (other != leader && classify(other) == 11)
                        best = betterOf(best, other, true);
                }
                break;
            // Mixed trump lead: the leader's longest trump run length is the bar that choose
            // applies to each rival.
            case 13: {
                int level = maxLevel(leader, false);
                for (int other = 0; other < 4; other++) {
                    if (other != leader && classify(other) > 12)
                        best = choose(best, other, level);
                }
                break;
            }
            // Pure trump run: other pure trump runs compete by raw column value.
            case 14:
                for (int other = 0; other < 4; other++) {
                    if (other != leader && classify(other) == 14)
                        best = betterTaken(best, other, true);
                }
                break;
            default:
                break;
        }
        return best;
    }

    /**
     * Returns second only when its card ranks strictly higher, so first keeps ties. Side cards
     * compare normalized suit columns. Trumps compare compacted column 4 first, and only when
     * neither seat played a column-4 card do the trump-suit columns decide, so any column-4 card
     * outranks a trump-suit card.
     */
    private int betterOf(int first, int second, boolean trumps) {
        if (!trumps) {
            if (normalize(playedCards[first][suit]) < normalize(playedCards[second][suit]))
                return second;
            return first;
        }
        int firstValue = compact(playedCards[first][4]);
        int secondValue = compact(playedCards[second][4]);
        if (firstValue == 0 && secondValue == 0 && trump != -1) {
            firstValue = normalize(playedCards[first][trump]);
            secondValue = normalize(playedCards[second][trump]);
        }
        if (firstValue < secondValue)
            return second;
        return first;
    }

    /**
     * Compares two trump plays by highest bit: scanning from bit 25 down, the value that shows a
     * set bit first wins, and first wins ties or two empty values. Values are built as in
     * betterOf, so column-4 cards count above trump-suit cards.
     */
    private int preferOf(int first, int second) {
        int firstValue = compact(playedCards[first][4]);
        int secondValue = compact(playedCards[second][4]);
        if (firstValue == 0 && secondValue == 0 && trump != -1) {
            firstValue = normalize(playedCards[first][trump]);
            secondValue = normalize(playedCards[second][trump]);
        }
        boolean firstWins = true;
        // whoever holds the highest card wins
        for (int bit = 25; bit >= 0; bit--) {
            if ((firstValue >> bit & 1) > 0) {
                firstWins = true;
                break;
            }
            if ((secondValue >> bit & 1) > 0) {
                firstWins = false;
                break;
            }
        }
        if (firstWins)
            return first;
        return second;
    }

    /**
     * second takes over only when it holds a trump pair run at least level long and that run, as
     * maskLong finds it in each played row, is the larger long. Column-4 bits sit in the high
     * word, so such a run beats one made only of trump-suit pairs.
     */
    private int choose(int first, int second, int level) {
        if (maxLevel(second, false) >= level)
            if (maskLong(first, level, keyOf(first, false), false) < maskLong(second, level, keyOf(second, false), false))
                return second;
        return first;
    }

    /**
     * Compares pair runs by the raw int of the played column, second winning only on a strictly
     * larger value; higher runs set higher bits. Example: pairs at slots 9-10 (0x3C0000) beat
     * slots 7-8 (0x3C000). For trumps, column 4 decides unless both seats left it empty.
     */
    private int betterTaken(int first, int second, boolean trumps) {
        if (!trumps) {
            if (playedCards[first][suit] < playedCards[second][suit])
                return second;
            return first;
        }
        if (playedCards[first][4] == 0 && playedCards[second][4] == 0 && trump != -1) {
            if (playedCards[first][trump] < playedCards[second][trump])
                return second;
            return first;
        }
        if (playedCards[first][4] < playedCards[second][4])
            return second;
        return first;
    }

    /**
     * Turns each slot holding only its upper copy bit (value 2) into its lower bit, so a single
     * card compares the same whichever deck it came from. Example: 0b1000, slot 1 upper copy,
     * becomes 0b0100.
     */
    private static int normalize(int value) {
        for (int rank = 0; rank < 13; rank++)
            if ((value >> (rank << 1) & 3) == 2)
                value = (value | 1 << (rank << 1)) & ~(1 << (rank << 1) + 1);
        return value;
    }

    /**
     * Collapses any off-suit level card in bits 0-7 to bit 0, so those cards tie with each other,
     * then normalizes slots 4-6 (bits 8-13). Example: bit 5 alone becomes 1; bit 9 alone becomes
     * 256.
     */
    private static int compact(int value) {
        for (int bit = 0; bit < 8; bit++)
            if ((value >> bit & 1) > 0) {
                value = value >> 8 << 8 | 1;
                break;
            }
        for (int rank = 4; rank < 7; rank++)
            if ((value >> (rank << 1) & 3) == 2)
                value = (value | 1 << (rank << 1)) & ~(1 << (rank << 1) + 1);
        return value;
    }

    /**
     * Tells whether seat 0's selection in playedCards[0] is legal when seat 0 holds the given
     * place in the trick, 0 meaning it leads; a lead also sets suit. cells[0] still includes the
     * selected cards here, so cells minus played is what would remain.
     */
    public final boolean canPlay(int position) {
        // Seat 0 at place p follows p earlier seats, so the leader is (4 - p) % 4: place 1 gives
        // seat 3, place 0 gives seat 0.
        int leader = (4 - position) % 4, ownType = 0;
        if (leader != 0)
            ownType = classify(0);
        if (leader == 0) {
            suit = -1;
            // The first side suit with selected cards becomes the lead, but any selected
            // trump-suit or column-4 card turns it to 4; classify then gives -1 for such a mix,
            // which is refused.
            for (int s = 0; s < 4; s++)
                if (s != trump && playedCards[0][s] != 0) {
                    suit = s;
                    break;
                }
            if (trump != -1 && playedCards[0][trump] != 0)
                suit = 4;
            if (playedCards[0][4] != 0)
                suit = 4;
            if (suit == -1)
                return false;
            int type;
            if ((type = classify(0)) == -1)
                return false;
            // classify gives 2 or 3 only while suit is a side suit, so only side-suit leads reach
            // this check.
            if (type == 2 || type == 3) {
                // a multi-part lead is refused when another seat can beat a part of it
                boolean beatable = true;
                int leadSuit = -1;
                for (int s = 0; s < 4; s++)
                    if (s != trump && playedCards[0][s] != 0) {
                        leadSuit = s;
                        break;
                    }
                if (leadSuit == -1)
                    leadSuit = 4;
                // Runs are peeled from the selection longest and highest first. If any other
                // seat's hand holds a run of that length whose bits form a larger int, the
                // labelled break leaves beatable true.
                check:
                if (leadSuit != 4) {
                    int rest = playedCards[0][leadSuit];
                    int length = maxLength(rest);
                    int mask = suitMask(rest, length);
                    while (length > 0 && mask > 0) {
                        for (int other = 0; other < 4; other++)
                            if (other != 0 && maxLength(cells[other][leadSuit]) >= length
                                    && suitMask(cells[other][leadSuit], length) > mask)
                                break check;
                        // mask is a subset of rest, so subtracting it removes exactly that run
                        // before the next longest is sought.
                        rest -= mask;
                        if ((length = maxLength(rest)) > 0)
                            mask = suitMask(rest, length);
                    }
                    beatable = false;
                    // Leftover singles count as beatable if any other seat holds a card in a
                    // higher slot than the lowest single; bit >> 1 turns a bit into its slot, so
                    // both copies of a rank tie.
                    if (rest != 0) {
                        int lowest = 0;
                        for (int bit = 0; bit < 26; bit++)
                            if ((rest >> bit & 1) > 0) {
                                lowest = bit;
                                break;
                            }
                        for (int other = 1; other < 4 && !beatable; other++) {
                            for (int bit = 25; bit >= 0; bit--)
                                if ((cells[other][leadSuit] >> bit & 1) > 0 && bit >> 1 > lowest >> 1) {
                                    beatable = true;
                                    break;
                                }
                        }
                    }
                }
                if (beatable)
                    return false;
            }
            // With earlier refusals, a trump lead passes only as a single (11) or a pure run (14).
            if (type == 12 || type == 13)
                return false;
            return true;
        }
        // A follower's selection must be exactly as large as the lead.
        if (cardsPerPlay != countTaken(0))
            return false;
        // Trumps led: choosing every remaining trump makes the play legal whatever else is added;
        // otherwise the selection must be all trumps (type 11 or above).
        if (suit == 4) {
            if (trump == -1) {
                if (cells[0][4] - playedCards[0][4] == 0)
                    return true;
            } else if (cells[0][trump] - playedCards[0][trump] == 0 && cells[0][4] - playedCards[0][4] == 0) {
                return true;
            }
            if (ownType < 11)
                return false;
            int leadType;
            if ((leadType = classify(leader)) == 11)
                return true;
            // Against a pure trump run a pure run reply passes. Any other reply passes when the
            // rest of the hand holds no trump pair, or when the hand's trump pairs, doubled, reach
            // cardsPerPlay.
            if (leadType == 14) {
                if (ownType == 14)
                    return true;
                // The selection leaves the hand only for the maxLevel call and is added straight
                // back, so cells ends unchanged.
                cells[0][4] -= playedCards[0][4];
                if (trump != -1)
                    cells[0][trump] -= playedCards[0][trump];
                int level = maxLevel(0, true);
                cells[0][4] += playedCards[0][4];
                if (trump != -1)
                    cells[0][trump] += playedCards[0][trump];
                if (level < 0)
                    return true;
                int pairs = countPairs(cells[0][4]);
                if (trump != -1)
                    pairs += countPairs(cells[0][trump]);
                if (pairs << 1 >= cardsPerPlay)
                    return true;
                return false;
            }
            return true;
        }
        // Side suit led: choosing every remaining card of that suit makes the play legal whatever
        // fills the rest.
        if (cells[0][suit] - playedCards[0][suit] == 0)
            return true;
        // Otherwise every selected card must be in the led suit (types 1-4).
        if (ownType < 0 || ownType > 4)
            return false;
        int leadType = classify(leader);
        if (leadType == 1)
            return true;
        if (leadType == 2)
            return true;
        // Against a mixed lead: a play without pairs is refused while the rest still holds a pair.
        // A mixed play with fewer pairs than the lead is refused while pairs remain.
        if (leadType == 3) {
            if (ownType == 4)
                return true;
            if (ownType < 3 && maxLength(cells[0][suit] - playedCards[0][suit]) > 0)
                return false;
            if (ownType == 3) {
                if (countPairs(playedCards[leader][suit]) <= countPairs(playedCards[0][suit]))
                    return true;
                if (countPairs(cells[0][suit] - playedCards[0][suit]) > 0)
                    return false;
            }
            return true;
        }
        // Against a pure run: a pure run reply passes, and a reply with no pair is refused while
        // the suit holds a pair. Otherwise it passes when no pair remains or the remaining pairs,
        // doubled, reach cardsPerPlay.
        if (leadType == 4) {
            if (ownType == 4)
                return true;
            if (maxLength(cells[0][suit]) > 0 && ownType < 3)
                return false;
            int left = cells[0][suit] - playedCards[0][suit];
            if (maxLength(left) < 0)
                return true;
            if (countPairs(left) << 1 >= cardsPerPlay)
                return true;
            return false;
        }
        return true;
    }

    /**
     * Counts slots 0-11 whose two copy bits are both set. Example: 0b1111 is two pairs; 0b0111 is
     * one.
     */
    private static int countPairs(int cards) {
        int count = 0;
        for (int rank = 0; rank < 12; ++rank) {
            if ((cards >> (rank << 1) & 3) == 3) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Chooses cards for seat at the given place in the trick and moves them from cells to
     * playedCards. Place 0 leads and sets suit and cardsPerPlay; places 1-3 follow from what
     * earlier seats played; any other place does nothing.
     */
    public final void playOne(int seat, int position) {
        switch (position) {
            case 0: {
                // lead: an ace pair or single ace of a side suit first
                for (int s = 0; s < 4; s++) {
                    if (s != trump && cells[seat][s] != 0) {
                        // Slot 12 is bits 24-25: a full pair there is led as 3 << 24 with two
                        // cards, otherwise whichever single copy is held, 1 << 24 or 1 << 25.
                        if ((cells[seat][s] >> 24 & 3) == 3) {
                            playedCards[seat][s] = 50331648;
                            cells[seat][s] -= playedCards[seat][s];
                            suit = s;
                            cardsPerPlay = 2;
                            return;
                        }
                        if ((cells[seat][s] >> 24 & 1) != 0) {
                            playedCards[seat][s] = 16777216;
                            cells[seat][s] -= playedCards[seat][s];
                            suit = s;
                            cardsPerPlay = 1;
                            return;
                        }
                        if ((cells[seat][s] >> 25 & 1) != 0) {
                            playedCards[seat][s] = 33554432;
                            cells[seat][s] -= playedCards[seat][s];
                            suit = s;
                            cardsPerPlay = 1;
                            return;
                        }
                    }
                }
                // then the longest run of pairs in a side suit
                for (int s = 0; s < 4; s++) {
                    int length;
                    // maxLength is -1 for a suit without pairs. The led run is the highest of that
                    // length, and cardsPerPlay becomes twice its length; pairs at adjacent slots 6
                    // and 7 give four cards.
                    if (trump != s && cells[seat][s] != 0 && (length = maxLength(cells[seat][s])) != -1) {
                        int mask = suitMask(cells[seat][s], length);
                        playedCards[seat][s] = mask;
                        cells[seat][s] -= mask;
                        suit = s;
                        cardsPerPlay = length * 2;
                        return;
                    }
                }
                // otherwise the lowest single card
                for (int s = 0; s < 4; s++) {
                    if (cells[seat][s] != 0 && s != trump) {
                        for (int bit = 0; bit < 26; bit++) {
                            if ((cells[seat][s] >> bit & 1) > 0) {
                                playedCards[seat][s] |= 1 << bit;
                                cells[seat][s] &= ~(1 << bit);
                                suit = s;
                                cardsPerPlay = 1;
                                return;
                            }
                        }
                    }
                }
                // With no side cards left the lead is the lowest trump-suit card, else the lowest
                // column-4 card, and suit becomes 4.
                if (trump != -1) {
                    for (int bit = 0; bit < 26; bit++)
                        if ((cells[seat][trump] >> bit & 1) > 0) {
                            playedCards[seat][trump] |= 1 << bit;
                            cells[seat][trump] &= ~(1 << bit);
                            suit = 4;
                            cardsPerPlay = 1;
                            return;
                        }
                }
                for (int bit = 0; bit < 26; bit++)
                    if ((cells[seat][4] >> bit & 1) > 0) {
                        playedCards[seat][4] |= 1 << bit;
                        cells[seat][4] &= ~(1 << bit);
                        suit = 4;
                        cardsPerPlay = 1;
                        return;
                    }
                // An empty hand leads nothing and leaves suit and cardsPerPlay as they were.
                return;
            }
            case 1:
            case 2:
            case 3: {
                if (suit != 4) {
                    if (cardsPerPlay == 1) {
                        // bestSoFar packs the best value above two seat bits; a best seat two
                        // places on from this one counts as the partner.
                        int best = bestSoFar(seat, position);
                        int bestSeat = best & 3;
                        int bestValue = best >> 2;
                        boolean played;
                        decided:
                        {
                            if ((bestSeat + 2) % 4 == seat) {
                                // partner is winning: add a point card
                                boolean added = false;
                                points:
                                if (cells[seat][suit] != 0) {
                                    // Point slots are tried at bits 22, 16 and 6 in that order,
                                    // playing the lower copy when set and the upper one when only
                                    // it remains.
                                    for (int pick = 0; pick < 3; pick++) {
                                        int shift;
                                        switch (pick) {
                                            case 0:
                                                shift = 22;
                                                break;
                                            case 1:
                                                shift = 16;
                                                break;
                                            default:
                                                shift = 6;
                                                break;
                                        }
                                        int pair;
                                        if (((pair = cells[seat][suit] >> shift & 3) & 1) == 1) {
                                            playedCards[seat][suit] = 1 << shift;
                                            cells[seat][suit] -= playedCards[seat][suit];
                                            added = true;
                                            break;
                                        }
                                        if (pair == 2) {
                                            playedCards[seat][suit] = 1 << shift + 1;
                                            cells[seat][suit] -= playedCards[seat][suit];
                                            added = true;
                                            break;
                                        }
                                    }
                                } else {
                                    // Void in the led suit: a point card is discarded from the
                                    // first side suit holding one, and break points leaves the
                                    // whole labelled if at once.
                                    for (int s = 0; s < 4; s++) {
                                        if (s != trump && cells[seat][s] != 0) {
                                            for (int pick = 0; pick < 3; pick++) {
                                                int shift;
                                                switch (pick) {
                                                    case 0:
                                                        shift = 22;
                                                        break;
                                                    case 1:
                                                        shift = 16;
                                                        break;
                                                    default:
                                                        shift = 6;
                                                        break;
                                                }
                                                int pair;
                                                if (((pair = cells[seat][s] >> shift & 3) & 1) == 1) {
                                                    playedCards[seat][s] = 1 << shift;
                                                    cells[seat][s] -= playedCards[seat][s];
                                                    added = true;
                                                    break points;
                                                }
                                                if (pair == 2) {
                                                    playedCards[seat][s] = 1 << shift + 1;
                                                    cells[seat][s] -= playedCards[seat][s];
                                                    added = true;
                                                    break points;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (added) {
                                    played = true;
                                    break decided;
                                }
                            }
                            // A best value above 13 means a trump is winning: holding the suit
                            // forces its lowest card, and a void seat tries takeFromSuit to
                            // overtrump.
                            if (bestValue > 13 && cells[seat][suit] != 0) {
                                takeLowest(1, seat);
                                played = true;
                            } else if (bestValue > 13 && cells[seat][suit] == 0) {
                                played = takeFromSuit(bestValue, seat);
                            } else if (bestValue <= 13 && cells[seat][suit] == 0) {
                                if (trump != -1 && cells[seat][trump] != 0) {
                                    takeTrumps(1, seat);
                                    played = true;
                                } else if (cells[seat][4] != 0) {
                                    takeTrumps(1, seat);
                                    played = true;
                                } else {
                                    played = false;
                                }
                            } else {
                                // Holding the suit with a side card winning: takeFromSuit plays
                                // the highest card of the suit above it, or gives false.
                                played = bestValue <= 13 && cells[seat][suit] != 0 ? takeFromSuit(bestValue, seat) : false;
                            }
                        }
                        if (played)
                            return;
                    }
                    // Fallback: a void seat discards its lowest cards; a suit holding no more than
                    // needed is played whole and topped up from takeAny.
                    if (cells[seat][suit] == 0) {
                        takeAny(seat, cardsPerPlay);
                        return;
                    }
                    int count;
                    if ((count = countCards(seat, suit)) <= cardsPerPlay) {
                        playedCards[seat][suit] = cells[seat][suit];
                        cells[seat][suit] = 0;
                        takeAny(seat, cardsPerPlay - count);
                        return;
                    }
                    int leader;
                    // Java's % keeps the sign, so a negative leader is lifted by 4: seat 1 at
                    // place 3 gives -2 + 4 = 2.
                    if ((leader = (seat - position) % 4) < 0)
                        leader += 4;
                    switch (classify(leader)) {
                        case 1:
                        case 2:
                            takeLowest(cardsPerPlay, seat);
                            break;
                        case 3:
                        case 4: {
                            int length = maxLength(playedCards[leader][suit]);
                            int used = 0;
                            // Matches the leader's longest run: tries run lengths from that length
                            // down, at most one run each, while the total stays within 2 * length
                            // cards, then fills from the lowest cards. Example: against two pairs,
                            // a seat with one pair plays it and its two lowest cards.
                            for (int len = length; len >= 1; len--) {
                                int mask;
                                if ((mask = suitMask(cells[seat][suit], len)) != -1 && used + (len << 1) <= length << 1) {
                                    playedCards[seat][suit] |= mask;
                                    cells[seat][suit] -= mask;
                                    if ((used += len << 1) >= length << 1)
                                        break;
                                }
                            }
                            takeLowest(cardsPerPlay - used, seat);
                            break;
                        }
                        default:
                            break;
                    }
                    return;
                }
                if (cardsPerPlay == 1) {
                    int best = bestSoFar(seat, position);
                    int bestSeat = best & 3;
                    int bestValue = best >> 2;
                    boolean played;
                    if ((bestSeat + 2) % 4 != seat) {
                        // opponents are winning: only fight for a trick that already holds points
                        int leader = (seat - position + 4) % 4;
                        boolean pointsPlayed = false;
                        for (int step = 0; step < position; step++) {
                            int other = (leader + step) % 4;
                            if (trump != -1) {
                                // The masks cover trump-suit bits 6-7, 16-17 and 22-23, the same
                                // point slots as side suits; column-4 bits 0-9 count when the
                                // level rank carries points.
                                if ((playedCards[other][trump] & 0xc0) > 0) {
                                    pointsPlayed = true;
                                    break;
                                }
                                if ((playedCards[other][trump] & 0x30000) > 0) {
                                    pointsPlayed = true;
                                    break;
                                }
                                if ((playedCards[other][trump] & 0xc00000) > 0) {
                                    pointsPlayed = true;
                                    break;
                                }
                            }
                            if ((levelRank == 5 || levelRank == 10 || levelRank == 13) && (playedCards[other][4] & 0x3ff) > 0) {
                                pointsPlayed = true;
                                break;
                            }
                        }
                        // With points at stake takeFromSuit tries to beat the best value;
                        // otherwise no single is chosen here.
                        played = pointsPlayed ? takeFromSuit(bestValue, seat) : false;
                    } else if (position == 3 || (playedCards[bestSeat][4] & 0x600) > 0) {
                        // partner is winning: add a point card
                        played = false;
                        points:
                        {
                            // Trump-suit point cards are tried at slot 3, then 8, then 11, lower
                            // copy first; then the first column-4 bit among 0-9 when the level
                            // rank carries points.
                            if (trump != -1 && cells[seat][trump] != 0) {
                                if ((cells[seat][trump] & 0x40) > 0) {
                                    playedCards[seat][trump] = 64;
                                    cells[seat][trump] -= playedCards[seat][trump];
                                    played = true;
                                    break points;
                                }
                                if ((cells[seat][trump] & 0x80) > 0) {
                                    playedCards[seat][trump] = 128;
                                    cells[seat][trump] -= playedCards[seat][trump];
                                    played = true;
                                    break points;
                                }
                                if ((cells[seat][trump] & 0x10000) > 0) {
                                    playedCards[seat][trump] = 65536;
                                    cells[seat][trump] -= playedCards[seat][trump];
                                    played = true;
                                    break points;
                                }
                                if ((cells[seat][trump] & 0x20000) > 0) {
                                    playedCards[seat][trump] = 131072;
                                    cells[seat][trump] -= playedCards[seat][trump];
                                    played = true;
                                    break points;
                                }
                                if ((cells[seat][trump] & 0x400000) > 0) {
                                    playedCards[seat][trump] = 4194304;
                                    cells[seat][trump] -= playedCards[seat][trump];
                                    played = true;
                                    break points;
                                }
                                if ((cells[seat][trump] & 0x800000) > 0) {
                                    playedCards[seat][trump] = 8388608;
                                    cells[seat][trump] -= playedCards[seat][trump];
                                    played = true;
                                    break points;
                                }
                            }
                            if (cells[seat][4] != 0 && (levelRank == 5 || levelRank == 10 || levelRank == 13)) {
                                for (int bit = 0; bit < 10; bit++)
                                    if ((cells[seat][4] >> bit & 1) > 0) {
                                        playedCards[seat][4] = 1 << bit;
                                        cells[seat][4] -= playedCards[seat][4];
                                        played = true;
                                        break points;
                                    }
                            }
                        }
                    } else {
                        played = false;
                    }
                    if (played)
                        return;
                }
                // No single chosen, or a multi-card follow: a seat without trumps discards through
                // takeAny, and one with no more trumps than needed plays them all and tops up.
                if (trump == -1) {
                    if (cells[seat][4] == 0) {
                        takeAny(seat, cardsPerPlay);
                        return;
                    }
                    int count;
                    if ((count = countCards(seat, 4)) <= cardsPerPlay) {
                        playedCards[seat][4] = cells[seat][4];
                        cells[seat][4] = 0;
                        takeAny(seat, cardsPerPlay - count);
                        return;
                    }
                } else {
                    if (cells[seat][4] == 0 && cells[seat][trump] == 0) {
                        takeAny(seat, cardsPerPlay);
                        return;
                    }
                    int count;
                    if ((count = countCards(seat, 4) + countCards(seat, trump)) <= cardsPerPlay) {
                        playedCards[seat][4] = cells[seat][4];
                        cells[seat][4] = 0;
                        playedCards[seat][trump] = cells[seat][trump];
                        cells[seat][trump] = 0;
                        takeAny(seat, cardsPerPlay - count);
                        return;
                    }
                }
                int leader = (seat - position + 4) % 4;
                // Trump singles and pairless leads are met with the lowest trumps.
                switch (classify(leader)) {
                    case 11:
                    case 12:
                        takeTrumps(cardsPerPlay, seat);
                        return;
                    case 13:
                    case 14: {
                        // The run length comes from the leader's cells row, since hand is true.
                        // The follower's runs are searched in a key built once from its hand
                        // before any card leaves it.
                        int level = maxLevel(leader, true);
                        int used = 0;
                        long key = keyOf(seat, true);
                        for (int len = level; len >= 1; len--) {
                            long mask;
                            if ((mask = maskLong(seat, len, key, true)) != -1L && used + (len << 1) <= level << 1) {
                                // maskLong gives column-4 bits in the high 32 and trump-suit bits
                                // in the low 32, so each half returns to its own column.
                                playedCards[seat][4] |= (int) (mask >> 32);
                                cells[seat][4] -= (int) (mask >> 32);
                                if (trump != -1) {
                                    playedCards[seat][trump] |= (int) mask;
                                    cells[seat][trump] -= (int) mask;
                                }
                                if ((used += len << 1) >= level << 1)
                                    break;
                            }
                        }
                        takeTrumps(cardsPerPlay - used, seat);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                return;
        }
    }

    /**
     * Plays one card that beats value, on bestSoFar's scale, and returns whether it found one.
     * Below 14 it takes the highest led-suit card above that rank. From 14 to 26 it takes the
     * lowest trump-suit card above slot value - 14, e.g. value 19 scans from bit 12. Otherwise, or
     * when none fits, it takes the lowest column-4 card from a start bit set by value.
     */
    private boolean takeFromSuit(int value, int seat) {
        if (value < 14) {
            for (int bit = 25; bit >= value << 1; bit--)
                if ((cells[seat][suit] >> bit & 1) > 0) {
                    playedCards[seat][suit] = 1 << bit;
                    cells[seat][suit] -= playedCards[seat][suit];
                    return true;
                }
            return false;
        }
        if (value < 27 && trump != -1) {
            for (int bit = value - 13 << 1; bit < 26; bit++)
                if ((cells[seat][trump] >> bit & 1) > 0) {
                    playedCards[seat][trump] = 1 << bit;
                    cells[seat][trump] -= playedCards[seat][trump];
                    return true;
                }
        }
        // 27 starts at bit 8, past the off-suit level cards; 28 at 10; 29 at 12; 30 at 14, which
        // finds nothing. Lower values start at 0, so any column-4 card beats a trump-suit card.
        int start = 0;
        if (value >= 27) {
            switch (value) {
                case 27:
                    start = 8;
                    break;
                case 28:
                    start = 10;
                    break;
                case 29:
                    start = 12;
                    break;
                case 30:
                    start = 14;
                    break;
                default:
                    break;
            }
        }
        for (int bit = start; bit < 14; bit++) {
            if ((cells[seat][4] >> bit & 1) > 0) {
                playedCards[seat][4] = 1 << bit;
                cells[seat][4] -= playedCards[seat][4];
                return true;
            }
        }

        return false;
    }

    // returns the best value played so far in the upper bits and its seat in the lowest two
    private int bestSoFar(int seat, int position) {
        // Walks the position seats that already played, from the leader on; a value must be
        // strictly higher to replace the best, so the earliest of equal cards is kept. Example:
        // best value 19 at seat 2 returns 19 << 2 | 2 = 78.
        int current = (seat - position + 4) % 4;
        int bestValue = 0;
        int bestSeat = current;
        for (int step = 0; step < position; step++) {
            // Led-suit cards score slot plus one (1-13); a seat with no led-suit card scores by
            // trumpValue, which is 0 for a plain discard.
            int value = suit != 4 && playedCards[current][suit] != 0 ? rankOf(playedCards[current][suit]) : trumpValue(current);
            if (value > bestValue) {
                bestValue = value;
                bestSeat = current;
            }
            current++;
            current %= 4;
        }
        return bestValue << 2 | bestSeat;
    }

    /**
     * Scores the lowest set bit as slot plus one, 0 for an empty column; bit 23 gives 23 / 2 + 1 =
     * 12.
     */
    private static int rankOf(int cards) {
        if (cards == 0)
            return 0;
        for (int bit = 0; bit < 26; bit++)
            if ((cards >> bit & 1) > 0)
                return bit / 2 + 1;

        return 0;
    }

    /**
     * Puts a seat's trump on one scale: a trump-suit card is slot + 14 (14-26); column 4 gives 27
     * for bits 0-7, 28 for 8-9, 29 for 10-11 and 30 for 12-13. The trump suit is read before
     * column 4.
     */
    private int trumpValue(int seat) {
        if (trump != -1 && playedCards[seat][trump] != 0)
            return rankOf(playedCards[seat][trump]) + 13;
        if (playedCards[seat][4] != 0) {
            for (int bit = 0; bit < 14; bit++)
                if ((playedCards[seat][4] >> bit & 1) > 0) {
                    switch (bit) {
                        case 10:
                        case 11:
                            return 29;

                        case 12:
                        case 13:
                            return 30;

                        case 8:
                        case 9:
                            return 28;

                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            return 27;
                    }
                    break;
                }

        }
        return 0;
    }

    /**
     * Moves up to count of the lowest led-suit cards from cells to playedCards, stopping early
     * when the suit runs out.
     */
    private void takeLowest(int count, int seat) {
        int taken = 0;
        for (int bit = 0; bit < 26; bit++) {
            if (taken == count)
                return;
            if ((cells[seat][suit] >> bit & 1) > 0) {
                playedCards[seat][suit] |= 1 << bit;
                cells[seat][suit] &= ~(1 << bit);
                taken++;
            }
        }

    }

    /**
     * Moves up to count of the lowest trumps: trump-suit cards first, then column-4 cards from bit
     * 0 up.
     */
    private void takeTrumps(int count, int seat) {
        int taken = 0;
        if (trump != -1) {
            for (int bit = 0; bit < 26; bit++) {
                if (taken == count)
                    return;
                if ((cells[seat][trump] >> bit & 1) > 0) {
                    playedCards[seat][trump] |= 1 << bit;
                    cells[seat][trump] &= ~(1 << bit);
                    taken++;
                }
            }

        }
        for (int bit = 0; bit < 26; bit++) {
            if (taken == count)
                return;
            if ((cells[seat][4] >> bit & 1) > 0) {
                playedCards[seat][4] |= 1 << bit;
                cells[seat][4] &= ~(1 << bit);
                taken++;
            }
        }

    }

    /**
     * Discards up to count of the lowest cards: side suits in column order, then the trump suit,
     * then column 4; a count of 0 moves nothing.
     */
    private void takeAny(int seat, int count) {
        int taken = 0;
        for (int s = 0; s < 4; s++) {
            if (cells[seat][s] == 0 || s == trump)
                continue;
            for (int bit = 0; bit < 26; bit++) {
                if (taken == count)
                    return;
                if ((cells[seat][s] >> bit & 1) > 0) {
                    playedCards[seat][s] |= 1 << bit;
                    cells[seat][s] &= ~(1 << bit);
                    taken++;
                }
            }

        }

        if (trump != -1) {
            for (int bit = 0; bit < 26; bit++) {
                if (taken == count)
                    return;
                if ((cells[seat][trump] >> bit & 1) > 0) {
                    playedCards[seat][trump] |= 1 << bit;
                    cells[seat][trump] &= ~(1 << bit);
                    taken++;
                }
            }

        }
        for (int bit = 0; bit < 26; bit++) {
            if (taken == count)
                return;
            if ((cells[seat][4] >> bit & 1) > 0) {
                playedCards[seat][4] |= 1 << bit;
                cells[seat][4] &= ~(1 << bit);
                taken++;
            }
        }

    }

    // -1 for a mixed play, 1-4 for a play in the led side suit, 11-14 for a play of trumps
    private int classify(int seat) {
        // Any card outside the led suit and the trump makes the play mixed.
        boolean noOtherSuit = true;
        for (int s = 0; s < 4; s++)
            if (s != trump && s != suit && playedCards[seat][s] != 0) {
                noOtherSuit = false;
                break;
            }
        if (!noOtherSuit)
            return -1;
        // After a side-suit lead, mixing that suit with any trump is also mixed.
        if (suit != 4) {
            boolean hasTrumps = false;
            if (trump != -1) {
                if (playedCards[seat][trump] != 0 || playedCards[seat][4] != 0)
                    hasTrumps = true;
            } else if (playedCards[seat][4] != 0)
                hasTrumps = true;
            if (hasTrumps && playedCards[seat][suit] != 0)
                return -1;
        }
        // Led-suit types: 1 single, 2 several without a pair, 3 pairs plus other cards, 4 a pure
        // run, one pair counting as a run of one. Trump types 11-14 follow the same order, and a
        // row with nothing played ends at 12 because countTaken is 0 and maxLevel finds no run.
        if (suit != 4 && playedCards[seat][suit] != 0) {
            if (countTaken(seat) == 1)
                return 1;
            int length;
            if ((length = maxLength(playedCards[seat][suit])) == -1)
                return 2;
            // Leftovers after removing the longest highest run give 3. Example: pairs at slots 4
            // and 5 plus a single at slot 9 give 3; the two pairs alone give 4.
            if (playedCards[seat][suit] - suitMask(playedCards[seat][suit], length) != 0)
                return 3;
            return 4;
        }
        if (countTaken(seat) == 1)
            return 11;
        int level;
        if ((level = maxLevel(seat, false)) == -1)
            return 12;
        long played;
        // Played trumps are laid out as maskLong returns them, column 4 high and trump suit low,
        // so the difference is zero only for a pure run.
        if (trump != -1)
            played = (long) playedCards[seat][4] << 32 | (long) playedCards[seat][trump];
        else
            played = (long) playedCards[seat][4] << 32;
        if (played - maskLong(seat, level, keyOf(seat, false), false) != 0L)
            return 13;
        return 14;
    }

    /**
     * Longest run of trump pairs for seat, read from cells when hand is true and from playedCards
     * otherwise; -1 when no trump pair exists.
     */
    private int maxLevel(int seat, boolean hand) {
        long key = keyOf(seat, hand);
        for (int length = 12; length >= 1; length--)
            if (maskLong(seat, length, key, hand) > 0L)
                return length;

        return -1;
    }

    // finds the highest run of the given number of pairs and returns its bits, or -1
    private int suitMask(int cards, int length) {
        // A single pair needs no gap handling: the highest slot with both bits set is returned.
        if (length == 1) {
            for (int rank = 12; rank >= 0; rank--)
                if ((cards >> (rank << 1) & 3) == 3)
                    return 3 << (rank << 1);

            return -1;
        }
        // close the gap left by the level rank
        int upper = cards >> (levelRank - 1 << 1);
        upper <<= levelRank - 2 << 1;
        // Slots above the level slot move down one while the rest stay, so ranks on either side of
        // the level become neighbours. Example: levelRank 5 (slot 3): pairs at slots 2 and 4
        // become slots 2 and 3, a run of 2.
        int packed = upper | cards - (upper << 2);
        int run = 0;
        for (int i = 0; i < length; i++)
            run = run << 2 | 3;

        int match = run;
        int top = match;
        // The pattern starts with its top pair at slot 11, the highest of the 12 packed slots, and
        // slides down one slot per step, so the first fit is the highest run.
        top <<= 24 - (length << 1);
        boolean found = false;
        for (int shift = 0; shift <= 24 - (length << 1); shift += 2)
            if (((match = top >> shift) & packed) == match) {
                found = true;
                break;
            }

        if (found) {
            // The match is unpacked the reverse way, slots at or above the level slot moving up
            // one, giving bits in the caller's own column.
            int spread = match >> (levelRank - 2 << 1);
            spread <<= levelRank - 1 << 1;
            return spread | match - (spread >> 2);
        } else {
            return -1;
        }
    }

    /**
     * Longest pair run in a column, trying 12 down to 1, or -1 when the column holds no pair.
     */
    private int maxLength(int cards) {
        for (int length = 12; length >= 1; length--)
            if (suitMask(cards, length) > 0)
                return length;

        return -1;
    }

    /**
     * Builds one 32-bit ladder of trump slots so pair runs can span groups. Bits 0-23 hold
     * trump-suit slots with the level gap closed, and bits 24-25 are filled when any off-suit
     * level pair is held. Above them comes column 4 from bit 8 with a trump, or from bit 10
     * without one. Reads cells or playedCards as hand says.
     */
    private long keyOf(int seat, boolean hand) {
        int column;
        int trumps = 0;
        if (hand) {
            column = cells[seat][4];
            if (trump != -1)
                trumps = cells[seat][trump];
        } else {
            column = playedCards[seat][4];
            if (trump != -1)
                trumps = playedCards[seat][trump];
        }
        int high = column;
        int packedTrumps = 0;
        if (trump != -1) {
            int upper = trumps >> (levelRank - 1 << 1);
            upper <<= levelRank - 2 << 1;
            packedTrumps = upper | trumps - (upper << 2);
        }
        int top;
        if (trump != -1) {
            high >>= 8;
            top = high << 2;
        } else {
            high >>= 10;
            top = high << 2;
        }
        int levelPair = -1;
        for (int s = 0; s < 4; s++)
            if ((column >> (s << 1) & 3) == 3) {
                levelPair = s;
                break;
            }

        // Off-suit level pairs all share the one slot above the trump suit, so holding any of them
        // fills it.
        if (levelPair != -1)
            top |= 3;
        return (long) top << 24 | (long) packedTrumps;
    }

    /**
     * Finds the highest run of length pairs in the key ladder and maps it back to real bits,
     * column 4 in the high 32 and trump suit in the low 32; -1 when nothing fits.
     */
    private long maskLong(int seat, int length, long key, boolean hand) {
        int column;
        if (hand)
            column = cells[seat][4];
        else
            column = playedCards[seat][4];
        int levelPair = -1;
        for (int s = 0; s < 4; s++)
            if ((column >> (s << 1) & 3) == 3) {
                levelPair = s;
                break;
            }

        long run = 0L;
        for (int i = 0; i < length; i++)
            run = run << 2 | 3L;

        // Sixteen two-bit slots are searched from the top down, so the first fit is the highest
        // run.
        long top = run << 32 - (length << 1);
        long match = top;
        boolean found = false;
        for (int shift = 0; shift <= 32 - (length << 1); shift += 2)
            if (((match = top >> shift) & key) == match) {
                found = true;
                break;
            }

        if (found) {
            // Key bits 24 and up move to the high word; subtracting them leaves the trump-suit
            // part in bits 0-23, unpacked across the level gap as in suitMask.
            long upper = match >> 24 << 32;
            long lower = match - (upper >> 8);
            long spread = lower >> (levelRank - 2 << 1) << (levelRank - 1 << 1);
            long trumps = spread | lower - (spread >> 2);
            // Dropping the two lowest high bits removes the shared level-pair slot, and shifting
            // by 8, or 10 with no trump, returns the rest to its column-4 bits.
            long high = upper >> 34 << 32;
            long result;
            if (trump != -1)
                result = high << 8;
            else
                result = high << 10;
            // When seat's column holds an off-suit level pair, that pair's real bits join the high
            // word if the match covers the slot tested here: key bits 24-25 with a trump, 26-27
            // without.
            if (levelPair != -1) {
                if (trump == -1 && (match >> 26 & 3L) == 3L) {
                    result |= 3L << (levelPair << 1) << 32;
                }
                if (trump != -1 && (match >> 24 & 3L) == 3L)
                    result |= 3L << (levelPair << 1) << 32;
            }
            return result | trumps;
        } else {
            return -1L;
        }
    }

    /**
     * Counts the cards in one column of a seat's hand over bits 0-25; a column that is not
     * positive gives 0.
     */
    public final int countCards(int seat, int col) {
        int count = 0;
        if (cells[seat][col] > 0) {
            for (int bit = 0; bit < 26; bit++)
                if ((cells[seat][col] >> bit & 1) > 0) {
                    count++;
                }

        }
        return count;
    }

    /**
     * Records one dealt card: index bits 4-5 pick the column and bits 0-3 the slot. The first copy
     * sets the slot's lower bit and a second copy its upper bit. Example: index 37 is column 2,
     * slot 5, bit 10 then bit 11.
     */
    private void markOne(int row, int cardIndex) {
        int shift = (cardIndex & 0xf) << 1;
        if ((dealtHands[row][cardIndex >> 4] >> shift & 1) > 0) {
            dealtHands[row][cardIndex >> 4] |= 1 << shift + 1;
            return;
        } else {
            dealtHands[row][cardIndex >> 4] |= 1 << shift;
            return;
        }
    }

    /**
     * Clears bit 15, the selection mark collectTaken looks for, leaving the rest of the code.
     */
    public static short toPositive(short code) {
        return (short) (code & 0x7FFF);
    }

    /**
     * Packs the nonzero codes among the first limit entries to the front, keeping their order:
     * each empty slot takes the next nonzero code after it and clears that code. It stops once an
     * empty slot finds only zeros after it.
     */
    public final void compactCodes() {
        for (int i = 0; i < limit; i++) {
            if (handCodes[i] == 0) {
                for (int j = i + 1; j < limit; j++) {
                    if (handCodes[j] != 0) {
                        handCodes[i] = handCodes[j];
                        handCodes[j] = 0;
                        break;
                    }
                    if (j == limit - 1) {
                        return;
                    }
                }
            }
        }
    }


}
