/*
 * Runs one round of a four-seat tile game. The constructor builds and shuffles a 144-tile wall,
 * startRound deals the hands and gives the first turn to the dealer, and later play is driven by
 * messages. Other threads post player actions with enqueue, and processMessages drains that queue
 * under the same monitor. It records discards and claims in claimStates and claimTiles, then calls
 * resolveClaims to pick the winning claim. resolveClaims, drawForTurn and endTurn move currentSeat
 * around the table, and settleRound computes scores and reports them through the GameContext.
 * Seats are numbered 1 to 4 and stored at index seat-1.
 */
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public final class GameRound
{
    /**
     * Shared table state such as dealer seat, streak, counters and the display and result
     * callbacks; dispose sets it to null.
     */
    private GameContext table;
    /**
     * Chosen at random from 1..4 in startRound and passed to winningHand when scoring.
     */
    public int doorSide;
    private Seat[] seats;
    /**
     * 1-based seat whose turn it is; after a discard it stays on the discarder until resolveClaims
     * moves it.
     */
    public int currentSeat;
    /**
     * Seat taken from data[0] of the last message that carried data; for a discard this is the
     * discarding seat.
     */
    private int actingSeat;
    private Tile discardTile;
    /**
     * False until the first discard of this round, so !discardMade tells winningHand that no
     * discard has happened yet.
     */
    private boolean discardMade;
    /**
     * Index 0 is the next tile drawn.
     */
    private ItemList wall;
    /**
     * Tiles at the back of the wall that drawTile never hands out; starts at 14 and grows by 2 on
     * each kong message, so remainingTiles shrinks with it.
     */
    private int deadWallSize;
    public ItemList[] hands;
    private ItemList[] flowers;
    /**
     * Pending claim per seat at index seat-1, as read by resolveClaims: 0 none, 1 kong, 2 pung, 3
     * chow, 6 win; cleared after every resolution.
     */
    private int[] claimStates;
    private ItemList[] claimTiles;
    /**
     * Seat whose claim won in resolveClaims, or 0 if none; settleRound reads it as the winner.
     */
    private int claimingSeat;
    /**
     * Static, so the chosen preset row carries over to later rounds when gameCount doesn't trigger
     * a new pick.
     */
    public static int shuffleLayout = 0;
    /**
     * Queue of Hashtables holding an Integer under "code" and optionally an Object[] under "data";
     * filled by enqueue and drained by processMessages.
     */
    private Vector messages;
    private int[] tileCounts;


    /**
     * Builds tiles with ids 1..144 at wall index id-1, computes a permutation of those indices in
     * order, then rebuilds the wall in that order. The preset path runs only when table.presetDeal
     * is set and winCountdown is -5 or less; otherwise the wall gets an ordinary shuffle.
     */
    public GameRound(GameContext gc)
    {
        tileCounts = new int[14];
        seats = new Seat[4];
        doorSide = 1;
        currentSeat = 1;
        actingSeat = 1;
        wall = new ItemList();
        deadWallSize = 14;
        hands = new ItemList[4];
        flowers = new ItemList[4];
        claimStates = new int[4];
        claimTiles = new ItemList[4];
        messages = new Vector();
        table = gc;
        int i = 0;
        do {
            Tile tile = new Tile(i + 1);
            wall.addElement(tile);
        } while(++i < 144);
        int j = 0;
        Random random = new Random();
        int k = 0;
        int order[] = new int[144];
        do {
            order[k] = k;
        } while(++k < 144);
        if(table.presetDeal && (table.winCountdown <= -5))
        {
            // preset deal: the chosen layout's tiles go to the front of the wall
            if(table.gameCount % 10 < 6 && (table.gameCount % 10 > 4) )
            {
				// A new row from 0..14 is picked only when gameCount ends in 5, and a row from
				// 15..29 only when gameCount % 20 is 19; otherwise the previous static value is
				// reused. For example, gameCount 25 picks from the first 15 rows.
				shuffleLayout = Math.abs(random.nextInt()) % 15;
            } else if(table.gameCount % 20 > 18)
            {
				shuffleLayout = Math.abs(random.nextInt()) % 15 + 15;
			}
            j = 0;
            // Swaps the row's first 13 indices into order[0..12]. The search starts at j, so it
            // relies on those 13 indices being distinct. startRound draws positions 0..12 first
            // and deals seat 1 first.
            do {
                int swap = order[j];
                int p = j;
                while(order[p] != seatLayouts[shuffleLayout][j]) p++;
                order[j] = seatLayouts[shuffleLayout][j];
                order[p] = swap;
            } while(++j < 13);
            // The remaining 131 indices are shuffled apart from the preset front.
            int rest[] = new int[order.length - 13];
            int j1 = 0;
            do {
                rest[j1] = order[j1 + 13];
            } while(++j1 < order.length - 13);
            int l1 = 0;
            do {
                // Each pass swaps position 130-l1 of rest with a random position in 0..128,
                // walking from the end down to position 1.
                int pick = Math.abs(random.nextInt()) % 129;
                int swap = rest[(144 - l1 - 1) - 13];
                rest[(144 - l1 - 1) - 13] = rest[pick];
                rest[pick] = swap;
            } while(++l1 < 130);
            int k2 = 13;
            do {
                order[k2] = rest[k2 - 13];
            } while(++k2 < 144);
            int swapStart;
            // Three random hand positions are then swapped with random wall positions: 120..129
            // for rows 0..14 and 130..139 for rows 15 and up. The preset hand therefore arrives
            // with up to three tiles replaced.
            if(shuffleLayout > 14)
                swapStart = 130;
            else
                swapStart = 120;
            int j2 = 0;
            do {
                int handPick = Math.abs(random.nextInt()) % 13;
                int wallPick = Math.abs(random.nextInt()) % 10 + swapStart;
                int swap = order[handPick];
                order[handPick] = order[wallPick];
                order[wallPick] = swap;
            } while(++j2 < 3);
            // The tile at position 13, the first after the preset block, trades places with
            // position 140.
            int swap = order[13];
            order[13] = order[140];
            order[140] = swap;
        } else
        {
            deadWallSize = 14;
            int i3 = 0;
            do {
                // Ordinary shuffle: 143 passes, each swapping position 143-i3 with a random
                // position in 0..141.
                int pick = Math.abs(random.nextInt()) % 142;
                int swap = order[(144 - i3 - 1)];
                order[(144 - i3 - 1)] = order[pick];
                order[pick] = swap;
            } while(++i3 < 143);
        }
        // Wall index k now holds the tile whose id is order[k]+1.
        ItemList shuffled = new ItemList();
        int k4 = 0;
        do
            shuffled.addElement(wall.elementAt(order[k4]));
        while(++k4 < 144);
        wall = shuffled;
    }

    /**
     * Scores a win by claimingSeat. The score entries come from the Seat's winningHand, except for
     * seat 1, whose entries are the list it sent with its win claim. currentSeat is the seat whose
     * turn produced the winning tile, so claimingSeat == currentSeat means a self-drawn win.
     */
    private void settleRound()
    {
        ItemList fans;
        if(claimingSeat != 1)
        {
            fans = seats[claimingSeat - 1].winningHand(discardTile, actingSeat, table.currentRound(), doorSide, table.streak, table.dealerSeat, !discardMade, wall.size() == deadWallSize);
        } else
        {
            fans = claimTiles[claimingSeat - 1];
        }
        int fanTotal = MahjongScorer.sumScores(fans);
        int[] scores = new int[4];
        if(claimingSeat == currentSeat)
        {
            int paidTotal = 0;
            int dealerFan = 0;
            // Self-drawn win: each other seat pays 100 plus 50 per fan, the dealer pays 50 more
            // per dealerFan, and the winner receives the total. Example: fanTotal 3, streak 1,
            // dealer not winning; two seats pay 250, the dealer pays 250+150=400, and the winner
            // gets 900.
            int seatIndex = 0;
            do
            {
                // In a do-while, continue jumps to the ++seatIndex test, so the winner's slot is
                // skipped without ending the loop.
                if(seatIndex + 1 == claimingSeat)
                    continue;
                scores[seatIndex] = -100 - fanTotal * 50;
                if(seatIndex + 1 == table.dealerSeat)
                {
                    dealerFan = 1 + (table.streak << 1);
                    scores[seatIndex] -= 50 * dealerFan;
                }
                paidTotal += scores[seatIndex];
            } while(++seatIndex < 4);
            scores[claimingSeat - 1] = -paidTotal;
            // dealerFan stays 0 when the winner is the dealer, so the extra entry is added only
            // when the dealer paid.
            if(dealerFan > 0)
            {
                // Builds a label that includes streak and dealerFan and appends it to fans as an
                // entry worth dealerFan.
                String s = "(\u5E84\u5BB6\u4E00\u756A";
                if(table.streak > 0)
                    s = (new StringBuffer()).append(s).append("+\u8FDE").append(table.streak).append("\u62C9").append(table.streak).append("=").append(dealerFan).append("\u756A").toString();
                fans.addElement(MahjongScorer.createScoreEntry((new StringBuffer()).append(s).append(")").toString(), dealerFan));
            }
        } else
        {
            // Win on a discard: only the discarder, still currentSeat, pays, at 100 plus 50 per
            // fan; with fanTotal 3 that is 250.
            scores[claimingSeat - 1] = 100 + fanTotal * 50;
            scores[currentSeat - 1] = -scores[claimingSeat - 1];
        }
        table.showResults(claimingSeat, claimingSeat == currentSeat, fans, scores);
    }

    /**
     * Counts the tiles still drawable; after dispose the wall is null and 10 is returned instead.
     */
    final int remainingTiles()
    {
        if(wall == null)
            return 10;
        else
            return wall.size() - deadWallSize;
    }

    /**
     * Picks one pending claim by priority: win, then pung, then kong, then chow. Each scan starts
     * at nextSeat(currentSeat) and visits the three other seats. With currentSeat 2 the order is
     * 1, 4, 3, and the first match in that order wins.
     */
    private void resolveClaims()
    {
        int winScan = nextSeat(currentSeat);
        int winChecked = 0;
        int winSeat;
        do
        {
            if(claimStates[winScan - 1] == 6)
            {
                winSeat = winScan;
                break;
            }
            winScan = nextSeat(winScan);
            if(++winChecked >= 3)
            {
                winSeat = 0;
                break;
            }
        } while(true);
        claimingSeat = winSeat;
        int claim;
        if(claimingSeat == 0)
        {
            int pungScan = nextSeat(currentSeat);
            int pungChecked = 0;
            int pungSeat;
            do
            {
                if(claimStates[pungScan - 1] == 2)
                {
                    pungSeat = pungScan;
                    break;
                }
                pungScan = nextSeat(pungScan);
                if(++pungChecked >= 3)
                {
                    pungSeat = 0;
                    break;
                }
            } while(true);
            claimingSeat = pungSeat;
            if(claimingSeat != 0)
            {
                // A pung or chow claimer takes the turn without drawing, so endTurn lets it
                // discard; a kong claimer draws a replacement through drawForTurn.
                seats[claimingSeat - 1].applyPung(discardTile, claimTiles[claimingSeat - 1]);
                table.showPung(claimingSeat, discardTile, claimTiles[claimingSeat - 1]);
                currentSeat = claimingSeat;
                endTurn();
                claim = 2;
            } else
            {
                int kongScan = nextSeat(currentSeat);
                int kongChecked = 0;
                int kongSeat;
                do
                {
                    if(claimStates[kongScan - 1] == 1)
                    {
                        kongSeat = kongScan;
                        break;
                    }
                    kongScan = nextSeat(kongScan);
                    if(++kongChecked >= 3)
                    {
                        kongSeat = 0;
                        break;
                    }
                } while(true);
                claimingSeat = kongSeat;
                if(claimingSeat != 0)
                {
                    seats[claimingSeat - 1].applyKong(discardTile, claimTiles[claimingSeat - 1]);
                    table.showKong(claimingSeat, discardTile, claimTiles[claimingSeat - 1]);
                    currentSeat = claimingSeat;
                    drawForTurn();
                    claim = 1;
                } else
                {
                    int chowScan = nextSeat(currentSeat);
                    int chowChecked = 0;
                    int chowSeat;
                    do
                    {
                        if(claimStates[chowScan - 1] == 3)
                        {
                            chowSeat = chowScan;
                            break;
                        }
                        chowScan = nextSeat(chowScan);
                        if(++chowChecked >= 3)
                        {
                            chowSeat = 0;
                            break;
                        }
                    } while(true);
                    claimingSeat = chowSeat;
                    if(claimingSeat != 0)
                    {
                        seats[claimingSeat - 1].applyChow(discardTile, claimTiles[claimingSeat - 1]);
                        table.showChow(claimingSeat, discardTile, claimTiles[claimingSeat - 1]);
                        currentSeat = claimingSeat;
                        endTurn();
                        claim = 3;
                    } else
                    {
                        claim = 0;
                    }
                }
            }
        } else
        {
            settleRound();
            claim = 6;
        }
        // All claims are cleared whatever the outcome, so none carry into the next discard.
        int j = 0;
        do
            claimStates[j] = 0;
        while(++j < 4);
        if(claim != 0)
            return;
        // nobody claimed the discard: play passes on from the discarding seat
        currentSeat = actingSeat;
        currentSeat = nextSeat(currentSeat);
        drawForTurn();
    }

    /**
     * Takes from the front of the wall; returns null once only the dead wall is left, which
     * drawForTurn treats as the wall running out.
     */
    private Tile drawTile()
    {
        Tile tile;
        if(wall.size() > deadWallSize)
        {
            tile = (Tile)wall.elementAt(0);
            wall.removeElementAt(0);
        } else
        {
            tile = null;
        }
        return tile;
    }

    /**
     * Disposes each Seat, wakes any thread waiting on this object's monitor, and drops the wall
     * and table; remainingTiles then returns 10.
     */
    protected final synchronized void dispose()
    {
        int i = 0;
        do
        {
            if(seats[i] != null)
                seats[i].dispose();
        } while(++i < 4);
        notifyAll();
        wall.removeAllElements();
        wall = null;
        table = null;
    }

    /**
     * Appends a message and notifies waiters; this shares the monitor with processMessages, so a
     * post waits while a batch is being handled.
     */
    public final synchronized void enqueue(int code, Object data[])
    {
        Hashtable hashtable = new Hashtable();
        hashtable.put("code", new Integer(code));
        if(data != null)
            hashtable.put("data", data);
        messages.addElement(hashtable);
        notifyAll();
    }

    /**
     * Turn order runs 1, 4, 3, 2, then back to 1.
     */
    private static int nextSeat(int seat)
    {
        if(seat == 1)
            return 4;
        else
            return seat - 1;
    }

    /**
     * Seat 1 is driven through the table's local turn; other seats run their own startTurn.
     */
    private void endTurn()
    {
        if(currentSeat != 1)
            seats[currentSeat - 1].startTurn();
        else
            table.startLocalTurn();
    }

    /**
     * Draws for currentSeat, then starts its turn. Every drawn tile, flower or not, is shown and
     * added to the hand. If the wall runs out, the round ends through showResults with seat 0, no
     * entries and all-zero scores.
     */
    private void drawForTurn()
    {
        int kept = 0;
        boolean drew;
        // keep drawing only while the drawn tile is a flower that matches none of the table's lists
        do
        {
            // kept is set by the previous pass, so the loop ends right after a tile that stops
            // drawing has been added.
            if(kept != 0)
            {
                drew = true;
                break;
            }
            Tile tile;
            if((tile = drawTile()) == null)
            {
                drew = false;
                break;
            }
            table.showDraw(currentSeat, tile);
            seats[currentSeat - 1].addToHand(tile);
            if(!tile.isFlower())
                kept = 1;
            // A flower also stops the loop when the same tile object is in the game's discard
            // list, or when its id is among the first three ids of any meldTileIds row. It stops
            // too when a meldTileIds entry equals its kongTileIds entry, is not 200 and falls in
            // the tile's group.
            for(int j = 0; j < table.game.discards.size(); j++)
                if(table.game.discards.elementAt(j) == tile)
                    kept = 1;

            for(int k = 0; k < table.meldTileIds.length; k++)
            {
                for(int i1 = 0; i1 < 3; i1++)
                    if(table.meldTileIds[k][i1] == tile.tileId)
                        kept = 1;

            }

            for(int l = 0; l < table.meldTileIds.length; l++)
            {
                for(int j1 = 0; j1 < 3; j1++)
                    if(table.meldTileIds[l][j1] == table.kongTileIds[l][j1] && table.meldTileIds[l][j1] != 200 && (table.meldTileIds[l][j1] - 1) / 4 == tile.group)
                        kept = 1;

            }

        } while(true);
        if(!drew)
        {
            table.showResults(0, false, new ItemList(), new int[4]);
        } else
        {
            endTurn();
        }
    }

    /**
     * Handles queued messages in arrival order, removing each only after its handler returns, then
     * pauses 80 ms. Thread.sleep keeps the monitor, so enqueue callers wait through this pause and
     * through the 300 ms pause below.
     */
    public final synchronized void processMessages()
    {
        do
        {
            if(messages.size() <= 0)
                break;
            Hashtable message = (Hashtable)messages.firstElement();
            int code = ((Integer)message.get("code")).intValue();
            Object data[] = (Object[])message.get("data");
            // data[0] is the acting seat; a message without data keeps the previous actingSeat.
            if(data != null)
                actingSeat = ((Integer)data[0]).intValue();
            int j = 0;
            switch(code)
            {
            case 508:
                resolveClaims();
                break;

            // Codes 818, 822 and 816 record a pung, chow or win claim for actingSeat, with its
            // tiles in data[1].
            case 818:
                claimStates[actingSeat - 1] = 2;
                claimTiles[actingSeat - 1] = (ItemList)data[1];
                resolveClaims();
                break;

            case 822:
                claimStates[actingSeat - 1] = 3;
                claimTiles[actingSeat - 1] = (ItemList)data[1];
                resolveClaims();
                break;

            case 816:
                claimStates[actingSeat - 1] = 6;
                claimTiles[actingSeat - 1] = (ItemList)data[1];
                // A win from the seat whose turn it is counts as self-drawn and is settled at
                // once; otherwise it competes with other claims.
                if(currentSeat == actingSeat)
                {
                    claimingSeat = actingSeat;
                    settleRound();
                } else
                {
                    resolveClaims();
                }
                break;

            case 820:
                j = ((Integer)data[1]).intValue();
                ItemList tiles = (ItemList)data[2];
                // Every kong message, of any kind, moves two more tiles into the dead wall before
                // the kind in data[1] is checked.
                deadWallSize += 2;
                // Kind 1 is a kong on the discard and goes through claim resolution. Kind 2 is
                // shown and added as a concealed kong, and any other kind adds the first tile of
                // data[2] to an existing pung; both of these draw a replacement.
                if(j == 1)
                {
                    claimStates[actingSeat - 1] = 1;
                    claimTiles[actingSeat - 1] = tiles;
                    resolveClaims();
                } else
                if(j == 2)
                {
                    table.showConcealedKong(actingSeat, tiles);
                    seats[actingSeat - 1].addConcealedKong(tiles);
                    drawForTurn();
                } else
                {
                    table.showKongAddedToPung(actingSeat, tiles);
                    seats[actingSeat - 1].addKongToPung((Tile)tiles.elementAt(0));
                    drawForTurn();
                }
                break;

            case 828:
                discardMade = true;
                discardTile = (Tile)data[1];
                j = 0;
                // Asks seats 2 to 4, except the discarder, for their claim level and tiles; seat 1
                // is not asked here. j becomes 1 if any of them returns a nonzero level.
                int i1 = 1;
                do
                {
                    if(i1 + 1 != actingSeat)
                    {
                        claimStates[i1] = seats[i1].claimLevel(discardTile);
                        claimTiles[i1] = seats[i1].claimableTiles();
                        if(claimStates[i1] != 0)
                            j = 1;
                    }
                } while(++i1 < 4);
                // With no claim, the seat after the discarder gets a chow check, unless that seat
                // is 1.
                if(j == 0)
                {
                    int chowSeat = nextSeat(actingSeat);
                    if(chowSeat != 1)
                    {
                        claimStates[chowSeat - 1] = seats[chowSeat - 1].canChow(discardTile) ? 3 : 0;
                        claimTiles[chowSeat - 1] = seats[chowSeat - 1].claimableTiles();
                    }
                }
                if(actingSeat == 1)
                    seats[0].recordDiscard(discardTile);
                // If offerDiscard returns false, the round waits 300 ms and resolves claims at
                // once; otherwise resolution waits for a later message.
                if(!table.offerDiscard(actingSeat, discardTile, j != 0))
                {
                    try
                    {
                        Thread.sleep(300L);
                    }
                    catch(InterruptedException _ex) { }
                    resolveClaims();
                }
                break;
            }
            messages.removeElementAt(0);
        } while(true);
        try
        {
            Thread.sleep(80L);
        }
        catch(InterruptedException _ex) { }
    }

    /**
     * Deals from the front of the wall, seat 1 first: 13 tiles each and 14 for the dealer. Flowers
     * are set aside and replaced by further draws, so hands hold only non-flower tiles. The Seats
     * are then built from those hands, seat 1's hand is shown, and the dealer starts through
     * endTurn, discarding without a draw.
     */
    public final void startRound()
    {
        int j;
        int i = 0;
        table.gameCount++;
		doorSide = Math.abs((new Random()).nextInt()) % 4 + 1;
        i = 0;
        do
        {
            hands[i] = new ItemList();
            flowers[i] = new ItemList();
            int handSize = i + 1 != table.dealerSeat ? 13 : 14;
            for(j = 0; j < handSize;)
            {
                Tile tile;
                if((tile = drawTile()).isFlower())
                    flowers[i].addElement(tile);
                else
                {
                    hands[i].addElement(tile);
                    j++;
                }
            }

            MeldGame.sortPile(hands[i]);
        } while(++i < 4);
        currentSeat = table.dealerSeat;
        i = 0;
        do
            seats[i] = new Seat(this, i + 1, hands[i], flowers[i], table.scoreTable[0][0] / 1000);
        while(++i < 4);
        table.showHands(hands[0], flowers[0]);
        // Pauses 500 ms before another seat's first move when the dealer isn't seat 1.
        if(currentSeat != 1)
            try
            {
                Thread.sleep(500L);
            }
            catch(InterruptedException _ex) { }
        endTurn();
    }

    /**
     * 30 rows of 14 wall indices; the constructor's preset deal copies the first 13 entries of row
     * shuffleLayout to the front of the wall.
     */
    public final int seatLayouts[][] = {
        {
            0, 4, 8, 12, 16, 20, 24, 28, 32, 9, 
            13, 17, 25, 26
        }, {
            36, 40, 44, 48, 52, 56, 60, 64, 68, 49, 
            53, 57, 37, 38
        }, {
            72, 76, 80, 84, 88, 92, 96, 100, 104, 93, 
            97, 101, 89, 90
        }, {
            72, 76, 80, 84, 88, 92, 96, 100, 104, 73, 
            77, 81, 105, 106
        }, {
            88, 89, 90, 64, 65, 66, 0, 1, 2, 16, 
            17, 18, 104, 105
        }, {
            0, 1, 2, 36, 37, 38, 72, 73, 74, 108, 
            109, 110, 124, 125
        }, {
            20, 21, 22, 24, 25, 26, 88, 89, 90, 96, 
            97, 98, 80, 81
        }, {
            104, 105, 106, 20, 21, 22, 72, 73, 74, 52, 
            53, 54, 132, 133
        }, {
            124, 125, 126, 128, 129, 130, 132, 133, 44, 48, 
            52, 12, 16, 20
        }, {
            124, 125, 126, 132, 133, 134, 128, 129, 72, 76, 
            80, 40, 44, 48
        }, {
            128, 129, 130, 132, 133, 134, 124, 125, 16, 17, 
            18, 36, 37, 38
        }, {
            124, 125, 126, 128, 129, 130, 132, 133, 72, 73, 
            74, 0, 1, 2
        }, {
            124, 125, 126, 132, 133, 134, 128, 129, 92, 96, 
            100, 28, 29, 30
        }, {
            124, 125, 126, 128, 129, 130, 132, 133, 92, 96, 
            100, 8, 9, 10
        }, {
            108, 109, 110, 112, 113, 114, 116, 117, 118, 120, 
            121, 60, 61, 62
        }, {
            108, 109, 110, 116, 117, 118, 120, 121, 122, 112, 
            113, 0, 1, 2
        }, {
            108, 109, 110, 112, 113, 114, 120, 121, 122, 116, 
            117, 40, 44, 48
        }, {
            112, 113, 114, 116, 117, 118, 120, 121, 122, 108, 
            109, 84, 88, 92
        }, {
            124, 125, 126, 128, 129, 130, 132, 133, 134, 108, 
            109, 110, 120, 121
        }, {
            124, 125, 126, 128, 129, 130, 132, 133, 134, 116, 
            117, 118, 112, 113
        }, {
            124, 125, 126, 128, 129, 130, 132, 133, 134, 112, 
            113, 114, 108, 109
        }, {
            124, 125, 126, 128, 129, 130, 132, 133, 134, 120, 
            121, 122, 112, 113
        }, {
            124, 125, 126, 128, 129, 130, 132, 133, 134, 108, 
            109, 110, 120, 121
        }, {
            124, 125, 126, 128, 129, 130, 132, 133, 134, 84, 
            85, 86, 52, 53
        }, {
            124, 125, 126, 128, 129, 130, 132, 133, 134, 80, 
            84, 88, 108, 109
        }, {
            124, 125, 126, 128, 129, 130, 132, 133, 134, 36, 
            40, 44, 88, 89
        }, {
            108, 109, 110, 112, 113, 114, 116, 117, 118, 120, 
            121, 122, 124, 125
        }, {
            108, 109, 110, 112, 113, 114, 116, 117, 118, 120, 
            121, 122, 36, 37
        }, {
            108, 109, 110, 112, 113, 114, 116, 117, 118, 120, 
            121, 122, 88, 89
        }, {
            108, 109, 110, 112, 113, 114, 116, 117, 118, 120, 
            121, 122, 20, 21
        }
    };

}
