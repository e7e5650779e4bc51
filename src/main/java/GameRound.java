import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public final class GameRound
{
    private GameContext table;
    public int dealer;
    private Seat[] seats;
    public int currentSeat;
    private int localSeat;
    private Tile discardTile;
    private boolean claimPending;
    private ItemList wall;
    private int deadWallSize;
    public ItemList[] hands;
    private ItemList[] supplementTiles;
    private int[] claimStates;
    private ItemList[] claimTiles;
    private int currentTurn;
    public static int shuffleLayout = 0;
    private Vector messages;
    private int[] tileCounts;


    public GameRound(GameContext gc)
    {
        tileCounts = new int[14];
        seats = new Seat[4];
        dealer = 1;
        currentSeat = 1;
        localSeat = 1;
        wall = new ItemList();
        deadWallSize = 14;
        hands = new ItemList[4];
        supplementTiles = new ItemList[4];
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
        int ai[] = new int[144];
        do {
            ai[k] = k;
        } while(++k < 144);
        if(table.broken && (table.dealer <= -5))
        {
            // preset deal: the chosen layout's tiles go to the front of the wall
            if(table.gameCount % 10 < 6 && (table.gameCount % 10 > 4) )
            {
				shuffleLayout = Math.abs(random.nextInt()) % 15;
            } else if(table.gameCount % 20 > 18)
            {
				shuffleLayout = Math.abs(random.nextInt()) % 15 + 15;
			}
            j = 0;
            do {
                int i1 = ai[j];
                int p = j;
                while(ai[p] != seatLayouts[shuffleLayout][j]) p++;
                ai[j] = seatLayouts[shuffleLayout][j];
                ai[p] = i1;
            } while(++j < 13);
            int ai1[] = new int[ai.length - 13];
            int j1 = 0;
            do {
                ai1[j1] = ai[j1 + 13];
            } while(++j1 < ai.length - 13);
            int l1 = 0;
            do {
                int i2 = Math.abs(random.nextInt()) % 129;
                int j3 = ai1[(144 - l1 - 1) - 13];
                ai1[(144 - l1 - 1) - 13] = ai1[i2];
                ai1[i2] = j3;
            } while(++l1 < 130);
            int k2 = 13;
            do {
                ai[k2] = ai1[k2 - 13];
            } while(++k2 < 144);
            int l2;
            if(shuffleLayout > 14)
                l2 = 130;
            else
                l2 = 120;
            int j2 = 0;
            do {
                int l = Math.abs(random.nextInt()) % 13;
                int k3 = Math.abs(random.nextInt()) % 10 + l2;
                int i4 = ai[l];
                ai[l] = ai[k3];
                ai[k3] = i4;
            } while(++j2 < 3);
            int l3 = ai[13];
            ai[13] = ai[140];
            ai[140] = l3;
        } else
        {
            deadWallSize = 14;
            int i3 = 0;
            do {
                int k1 = Math.abs(random.nextInt()) % 142;
                int j4 = ai[(144 - i3 - 1)];
                ai[(144 - i3 - 1)] = ai[k1];
                ai[k1] = j4;
            } while(++i3 < 143);
        }
        ItemList itemlist1 = new ItemList();
        int k4 = 0;
        do
            itemlist1.addElement(wall.elementAt(ai[k4]));
        while(++k4 < 144);
        wall = itemlist1;
    }

    private void settleRound()
    {
        int i = table.streak;
        ItemList itemlist;
        if(currentTurn != 1)
        {
            int j = table.currentRound();
            itemlist = seats[currentTurn - 1].winningHand(discardTile, localSeat, j, dealer, i, table.dealerSeat, !claimPending, wall.size() == deadWallSize);
        } else
        {
            itemlist = claimTiles[currentTurn - 1];
        }
        int l = MahjongScorer.sumScores(itemlist);
        int[] ai = new int[4];
        if(currentTurn == currentSeat)
        {
            int i1 = 0;
            int k1 = 0;
            int j2 = 0;
            do
            {
                if(j2 + 1 == currentTurn)
                    continue;
                ai[j2] = -100 - l * 50;
                if(j2 + 1 == table.dealerSeat)
                {
                    k1 = 1 + (i << 1);
                    ai[j2] -= 50 * k1;
                }
                i1 += ai[j2];
            } while(++j2 < 4);
            ai[currentTurn - 1] = -i1;
            if(k1 > 0)
            {
                String s = "(\u5E84\u5BB6\u4E00\u756A";
                if(i > 0)
                    s = (new StringBuffer()).append(s).append("+\u8FDE").append(i).append("\u62C9").append(i).append("=").append(k1).append("\u756A").toString();
                itemlist.addElement(MahjongScorer.createScoreEntry((new StringBuffer()).append(s).append(")").toString(), k1));
            }
        } else
        {
            ai[currentTurn - 1] = 100 + l * 50;
            ai[currentSeat - 1] = -ai[currentTurn - 1];
        }
        table.showResults(currentTurn, currentTurn == currentSeat, itemlist, ai);
    }

    final int remainingTiles()
    {
        int i;
        if(wall == null)
            i = 10;
        else
            i = wall.size() - deadWallSize;
        return i;
    }

    private void advanceTurn()
    {
        GameRound gameround = this;
        int i2 = nextSeat(gameround.currentSeat);
        int l = 0;
        int j3;
        do
        {
            if(gameround.claimStates[i2 - 1] == 6)
            {
                j3 = i2;
                break;
            }
            i2 = nextSeat(i2);
            if(++l >= 3)
            {
                j3 = 0;
                break;
            }
        } while(true);
        gameround.currentTurn = j3;
        int i1;
        if(gameround.currentTurn == 0)
        {
            int k3 = nextSeat(gameround.currentSeat);
            int k2 = 0;
            int i5;
            do
            {
                if(gameround.claimStates[k3 - 1] == 2)
                {
                    i5 = k3;
                    break;
                }
                k3 = nextSeat(k3);
                if(++k2 >= 3)
                {
                    i5 = 0;
                    break;
                }
            } while(true);
            gameround.currentTurn = i5;
            if(gameround.currentTurn != 0)
            {
                gameround.seats[gameround.currentTurn - 1].applyPung(gameround.discardTile, gameround.claimTiles[gameround.currentTurn - 1]);
                gameround.table.showPung(gameround.currentTurn, gameround.discardTile, gameround.claimTiles[gameround.currentTurn - 1]);
                gameround.currentSeat = gameround.currentTurn;
                gameround.endTurn();
                i1 = 2;
            } else
            {
                int l3 = nextSeat(gameround.currentSeat);
                int l2 = 0;
                int j5;
                do
                {
                    if(gameround.claimStates[l3 - 1] == 1)
                    {
                        j5 = l3;
                        break;
                    }
                    l3 = nextSeat(l3);
                    if(++l2 >= 3)
                    {
                        j5 = 0;
                        break;
                    }
                } while(true);
                gameround.currentTurn = j5;
                if(gameround.currentTurn != 0)
                {
                    gameround.seats[gameround.currentTurn - 1].applyKong(gameround.discardTile, gameround.claimTiles[gameround.currentTurn - 1]);
                    gameround.table.showKong(gameround.currentTurn, gameround.discardTile, gameround.claimTiles[gameround.currentTurn - 1]);
                    gameround.currentSeat = gameround.currentTurn;
                    gameround.checkClaims();
                    i1 = 1;
                } else
                {
                    int i4 = nextSeat(gameround.currentSeat);
                    int i3 = 0;
                    int k5;
                    do
                    {
                        if(gameround.claimStates[i4 - 1] == 3)
                        {
                            k5 = i4;
                            break;
                        }
                        i4 = nextSeat(i4);
                        if(++i3 >= 3)
                        {
                            k5 = 0;
                            break;
                        }
                    } while(true);
                    gameround.currentTurn = k5;
                    if(gameround.currentTurn != 0)
                    {
                        gameround.seats[gameround.currentTurn - 1].applyChow(gameround.discardTile, gameround.claimTiles[gameround.currentTurn - 1]);
                        gameround.table.showChow(gameround.currentTurn, gameround.discardTile, gameround.claimTiles[gameround.currentTurn - 1]);
                        gameround.currentSeat = gameround.currentTurn;
                        gameround.endTurn();
                        i1 = 3;
                    } else
                    {
                        i1 = 0;
                    }
                }
            }
        } else
        {
            gameround.settleRound();
            i1 = 6;
        }
        int j = 0;
        do
            claimStates[j] = 0;
        while(++j < 4);
        if(i1 != 0)
            return;
        // nobody claimed the discard: play passes on from the discarding seat
        currentSeat = localSeat;
        currentSeat = nextSeat(currentSeat);
        checkClaims();
    }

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

    public final synchronized void enqueue(int i, Object aobj[])
    {
        Hashtable hashtable = new Hashtable();
        hashtable.put("code", new Integer(i));
        if(aobj != null)
            hashtable.put("data", aobj);
        messages.addElement(hashtable);
        notifyAll();
    }

    private static int nextSeat(int i)
    {
        int j;
        if(i == 1)
            j = 4;
        else
            j = i - 1;
        return j;
    }

    private void endTurn()
    {
        if(currentSeat != 1)
            seats[currentSeat - 1].startTurn();
        else
            table.startLocalTurn();
    }

    private void checkClaims()
    {
        GameRound gameround = this;
        int ai = 0;
        boolean flag1;
        // keep drawing only while the drawn tile is a flower that matches none of the table's lists
        do
        {
            if(ai != 0)
            {
                flag1 = true;
                break;
            }
            Tile tile;
            if((tile = gameround.drawTile()) == null)
            {
                flag1 = false;
                break;
            }
            gameround.table.showDraw(gameround.currentSeat, tile);
            gameround.seats[gameround.currentSeat - 1].addToHand(tile);
            if(!tile.isDragon())
                ai = 1;
            for(int j = 0; j < gameround.table.game.hand.size(); j++)
                if(gameround.table.game.hand.elementAt(j) == tile)
                    ai = 1;

            for(int k = 0; k < gameround.table.claimedTiles.length; k++)
            {
                for(int i1 = 0; i1 < 3; i1++)
                    if(gameround.table.claimedTiles[k][i1] == tile.tileId)
                        ai = 1;

            }

            for(int l = 0; l < gameround.table.claimedTiles.length; l++)
            {
                for(int j1 = 0; j1 < 3; j1++)
                    if(gameround.table.claimedTiles[l][j1] == gameround.table.waitingTiles[l][j1] && gameround.table.claimedTiles[l][j1] != 200 && (gameround.table.claimedTiles[l][j1] - 1) / 4 == tile.group)
                        ai = 1;

            }

        } while(true);
        if(!flag1)
        {
            ItemList itemlist = new ItemList();
            int ai1[] = new int[4];
            table.showResults(0, false, itemlist, ai1);
        } else
        {
            endTurn();
        }
    }

    public final synchronized void processMessages()
    {
        do
        {
            if(messages.size() <= 0)
                break;
            Hashtable hashtable = (Hashtable)messages.firstElement();
            int i = ((Integer)hashtable.get("code")).intValue();
            Object aobj[] = (Object[])(Object[])hashtable.get("data");
            if(aobj != null)
                localSeat = ((Integer)aobj[0]).intValue();
            int j = 0;
            switch(i)
            {
            case 508:
                advanceTurn();
                break;

            case 818:
                claimStates[localSeat - 1] = 2;
                claimTiles[localSeat - 1] = (ItemList)aobj[1];
                advanceTurn();
                break;

            case 822:
                claimStates[localSeat - 1] = 3;
                claimTiles[localSeat - 1] = (ItemList)aobj[1];
                advanceTurn();
                break;

            case 816:
                claimStates[localSeat - 1] = 6;
                claimTiles[localSeat - 1] = (ItemList)aobj[1];
                if(currentSeat == localSeat)
                {
                    currentTurn = localSeat;
                    settleRound();
                } else
                {
                    advanceTurn();
                }
                break;

            case 820:
                j = ((Integer)aobj[1]).intValue();
                ItemList itemlist = (ItemList)aobj[2];
                deadWallSize += 2;
                if(j == 1)
                {
                    claimStates[localSeat - 1] = 1;
                    claimTiles[localSeat - 1] = itemlist;
                    advanceTurn();
                } else
                if(j == 2)
                {
                    table.showConcealedKong(localSeat, itemlist);
                    seats[localSeat - 1].addConcealedKong(itemlist);
                    checkClaims();
                } else
                {
                    table.showKongAddedToPung(localSeat, itemlist);
                    seats[localSeat - 1].addKongToPung((Tile)itemlist.elementAt(0));
                    checkClaims();
                }
                break;

            case 828:
                claimPending = true;
                discardTile = (Tile)aobj[1];
                j = 0;
                int i1 = 1;
                do
                {
                    if(i1 + 1 != localSeat)
                    {
                        claimStates[i1] = seats[i1].claimLevel(discardTile);
                        claimTiles[i1] = seats[i1].claimableTiles();
                        if(claimStates[i1] != 0)
                            j = 1;
                    }
                } while(++i1 < 4);
                if(j == 0)
                {
                    int j1 = nextSeat(localSeat);
                    if(j1 != 1)
                    {
                        claimStates[j1 - 1] = seats[j1 - 1].canChow(discardTile) ? 3 : 0;
                        claimTiles[j1 - 1] = seats[j1 - 1].claimableTiles();
                    }
                }
                if(localSeat == 1)
                    seats[0].recordDiscard(discardTile);
                if(!table.offerDiscard(localSeat, discardTile, j != 0))
                {
                    try
                    {
                        Thread.sleep(300L);
                    }
                    catch(InterruptedException _ex) { }
                    advanceTurn();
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

    public final void startRound()
    {
        GameContext gamecontext = table;
        int j;
        int i = 0;
        gamecontext.gameCount++;
		dealer = Math.abs((new Random()).nextInt()) % 4 + 1;
        i = 0;
        do
        {
            hands[i] = new ItemList();
            supplementTiles[i] = new ItemList();
            int k = i + 1 != table.dealerSeat ? 13 : 14;
            for(j = 0; j < k;)
            {
                Tile tile;
                if((tile = drawTile()).isDragon())
                    supplementTiles[i].addElement(tile);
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
            seats[i] = new Seat(this, i + 1, hands[i], supplementTiles[i], table.scoreTable[0][0] / 1000);
        while(++i < 4);
        table.showHands(hands[0], supplementTiles[0]);
        if(currentSeat != 1)
            try
            {
                Thread.sleep(500L);
            }
            catch(InterruptedException _ex) { }
        endTurn();
    }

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
