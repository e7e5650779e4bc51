/**
 * Plays one seat of a round automatically, keeping its own MeldGame built from the dealt hand and
 * flowers. The round reports draws, discards and melds through the add and apply methods. For
 * another seat's discard, the round asks claimLevel or canChow and then reads the tiles to use
 * from claimableTiles, which the most recent of those two calls set. startTurn chooses the seat's
 * own move and queues it on the round: a win first, then a kong, otherwise a discard. dispose
 * drops the references to the round and the game.
 */
public final class Seat
{
    private GameRound round;
    private int seat;
    private MeldGame game;
    private ItemList claimed;

    public Seat(GameRound gameround, int seatNumber, ItemList hand, ItemList flowers, int base)
    {
        round = gameround;
        seat = seatNumber;
        game = new MeldGame();
        game.ownSeat = seatNumber;
        game.handTiles = hand;
        game.flowerTiles = flowers;
    }

    public final void addToHand(Tile tile)
    {
        game.takeCard(seat, tile);
    }

    public final void recordDiscard(Tile tile)
    {
        game.recordDiscard(seat, tile);
    }

    // pung
    public final void applyPung(Tile tile, ItemList itemlist)
    {
        game.placePung(seat, tile, itemlist);
    }

    // kong from a discard
    public final void applyKong(Tile tile, ItemList itemlist)
    {
        game.placeKong(seat, tile, itemlist);
    }

    // chow
    public final void applyChow(Tile tile, ItemList itemlist)
    {
        game.placeChow(seat, tile, itemlist);
    }

    public final void addConcealedKong(ItemList itemlist)
    {
        game.placeConcealedKong(seat, itemlist);
    }

    public final void addKongToPung(Tile tile)
    {
        ItemList itemlist = new ItemList();
        itemlist.addElement(tile);
        game.addKongToPung(seat, itemlist);
    }

    public final int claimLevel(Tile tile)
    {
        // Reset first, so after a result of 0 or a win, claimableTiles returns null rather than
        // tiles from an earlier call.
        claimed = null;
        // The checks run in this order, so a tile that completes the hand returns 6 even if it
        // would also make a kong (1) or a pung (2).
        if(game.canWin(tile))
            return 6;
        if(game.hasThreeMatches(tile))
        {
            claimed = game.findMatchesFor(0);
            return 1;
        }
        if(game.hasTwoMatches(tile))
        {
            claimed = game.findPairs();
            return 2;
        }
        return 0;
    }

    public final ItemList claimableTiles()
    {
        return claimed;
    }

    // can chow the tile
    public final boolean canChow(Tile tile)
    {
        Tile[][] sequences = game.findSequences(tile);
        claimed = null;
        // Takes the first sequence found in index order; claimed holds its entries 1 and 2, the
        // tiles taken from the hand.
        for(int i = 0; i < 3; i++)
            if(sequences[i] != null)
            {
                claimed = new ItemList();
                claimed.addElement(sequences[i][1]);
                claimed.addElement(sequences[i][2]);
                return true;
            }
        return false;
    }

    public final ItemList winningHand(Tile tile, int who, int roundWind, int wind, int streak, int dealerSeat, boolean first, boolean last)
    {
        // The three flags compare seats: whether this seat is the dealer, whether who is the
        // dealer, and whether who is this seat.
        return game.calculateFan(roundWind, wind, streak, seat == dealerSeat, who == dealerSeat, who == seat, first, last);
    }

    public final void startTurn()
    {
        // A win is claimed before a kong, and a kong before a discard; each case queues one
        // message and returns.
        if(game.canWin(null))
        {
            round.enqueue(816, new Object[] {new Integer(seat), null});
            return;
        }
        if(game.findKongs())
        {
            round.enqueue(820, new Object[] {new Integer(seat), new Integer(game.kongType(0)), game.findMatchesFor(0)});
            return;
        }
        // discard the tile with the fewest neighbours in hand
        ItemList hand = game.handTiles;
        Tile tile = null;
        int least = 99;
        for(int i = 0; i < hand.size(); i++)
        {
            Tile t = (Tile)hand.elementAt(i);
            int links = 0;
            for(int j = 0; j < hand.size(); j++)
            {
                Tile x = (Tile)hand.elementAt(j);
                int d = Math.abs(x.group - t.group);
                // A neighbour is another tile of the same kind with the same group, or, for kinds
                // below 4, a group up to two away. For a tile of group 5, tiles of groups 3 to 7
                // count.
                if(x != t && x.kind == t.kind && (d == 0 || t.kind < 4 && d < 3))
                    links++;
            }
            // The strict comparison keeps the first tile in hand order when several tiles tie for
            // the fewest links.
            if(links < least)
            {
                least = links;
                tile = t;
            }
        }
        // The discard is recorded in this seat's own game before the round is told about it.
        recordDiscard(tile);
        round.enqueue(828, new Object[] {new Integer(seat), tile});
    }

    public final void dispose()
    {
        round = null;
        game = null;
    }
}
