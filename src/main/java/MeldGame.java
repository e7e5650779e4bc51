/*
 * Tracks the melds and discards of a four-seat tile game played on top of the scoring state it
 * inherits, with seats numbered 1 to 4. Claims (pung, chow, kong) are stored per seat, and the
 * local seat's hand is updated through inherited helpers. Kong choices are gathered into
 * kongOptions by findKongs or hasThreeMatches and then read back by index with kongType,
 * getKongCards and findMatchesFor, so those readers need the list rebuilt first. lastTile holds
 * the discard that can still be claimed. takeCard moves it to discards, and placeKong clears it.
 * resetTurn and recordDiscard count extraTurns, and canWin refuses a win while that count is above
 * zero.
 */
import java.util.Hashtable;
import java.util.Vector;

public final class MeldGame extends MahjongScorer {
    /**
     * Indexed by seat minus one. Each element is a Vector of tiles forming one exposed or
     * concealed meld.
     */
    public ItemList[] piles;

    /**
     * Set by resetTurn and lowered by recordDiscard. canWin returns false while it is positive.
     */
    private int extraTurns;
    private int turnStart;
    /**
     * Each entry is a Hashtable with "type" (Integer 1, 2 or 3) and "card" (Tile).
     */
    private Vector kongOptions = new Vector();
    private boolean discardMade;
    public ItemList discards;
    public MeldGame() {
        this.piles = new ItemList[4];
        this.discards = new ItemList();
        this.ownSeat = 1;

        for(int i = 0; i < 4; ++i) {
            this.piles[i] = new ItemList();
        }

    }

    public final void placePung(int who, Tile t, ItemList row) {
        Vector copy = row.copy();
        if(who == this.ownSeat) {
            addExposed(t, row);
        }

        // The claimed tile goes to position 1, so a row [a, b] is stored as [a, t, b]. The row
        // must not be empty.
        copy.insertElementAt(t, 1);
        this.piles[who - 1].addElement(copy);
    }

    public final boolean findKongs() {
        int i;
        Tile known;
        this.kongOptions.removeAllElements();
        for(i = 0; i < this.knownTiles.size(); ++i) {
            known = (Tile)this.knownTiles.elementAt(i);
            // A type-3 option is recorded for each known tile that findTile also matches by kind
            // and rank.
            if(findTile(known.kind, known.rank) != null) {
                this.kongOptions.addElement(makeKongOption(3, known));
            }
        }

        ItemList handSorted = this.handTiles.copy();
        sortPile(handSorted);

        // The bound leaves at least three tiles after i. In sorted [A,A,A,A,B], starting at i=0
        // finds three more A's and adds one type-2 option, while i=1 finds only two, so the same
        // group is not added twice.
        for(i = 0; i < handSorted.size() - 3; ++i) {
            Tile t = (Tile)handSorted.elementAt(i);
            ItemList matches = collectRun(handSorted, t, i + 1);
            if(matches.size() >= 3) {
                this.kongOptions.addElement(makeKongOption(2, t));
            }
        }

        return this.kongOptions.size() > 0;
    }

    public final void placeChow(int player, Tile card, ItemList pile) {
        Vector copy = pile.copy();
        if(player == this.ownSeat) {
            addExposedChow(card, pile);
        }

        copy.insertElementAt(card, 1);
        this.piles[player - 1].addElement(copy);
    }

    public final void placeConcealedKong(int who, ItemList row) {
        Vector copy = row.copy();
        if(who == this.ownSeat) {
            addKong(row);
        }
        // Every tile of the stored meld is marked concealed, whatever seat placed it.
        for(int i = 0; i < copy.size(); ++i) {
            Tile t = (Tile)copy.elementAt(i);
            t.concealed = true;
        }
        this.piles[who - 1].addElement(copy);
    }

    public final ItemList getKongCards() {
        ItemList cards = new ItemList();

        for(int i = 0; i < this.kongOptions.size(); ++i) {
            Hashtable entry = (Hashtable)this.kongOptions.elementAt(i);
            cards.addElement(entry.get("card"));
        }
        return cards;
    }

    /**
     * A tile is inserted before the first tile with a larger group, so equal groups keep their
     * arrival order. For groups [1,3,3,5], a new 3 goes to index 3.
     */
    public static void insertSorted(ItemList items, Tile t) {
        for(int i = 0; i < items.size(); ++i) {
            Tile x = (Tile)items.elementAt(i);
            if(t.group < x.group) {
                items.insertElementAt(t, i);
                return;
            }
        }
        items.addElement(t);
    }

    public final void addKongToPung(int who, ItemList matches) {
        Tile t;
        if(who == this.ownSeat) {
            recordKong((Tile)matches.firstElement());
        }

        // The loop does not stop at the first match, so every meld of that seat whose first tile
        // shares the group gets the tile appended.
        for(int i = 0; i < this.piles[who - 1].size(); ++i) {
            ItemList pile = (ItemList)this.piles[who - 1].elementAt(i);
            t = (Tile)pile.firstElement();
            if(t.isSameGroup(matches.firstElement())) {
                pile.addElement(matches.firstElement());
            }
        }
    }

    public final void takeCard(int who, Tile t) {
        // An unclaimed pending discard is moved to the discard list before the draw.
        if(this.lastTile != null) {
            this.discards.addElement(this.lastTile);
            this.lastTile = null;
        }

        if(who == this.ownSeat) {
            addTile(t);
        }
    }

    public static ItemList collectRun(ItemList cards, Tile t, int start) {
        ItemList matches = new ItemList();

        // Collecting stops at the first non-match after a match, so only the first contiguous
        // block is counted. On an unsorted list, later equal tiles are missed.
        for(int i = start; i < cards.size(); ++i) {
            if(t.isSameGroup(cards.elementAt(i))) {
                matches.addElement(cards.elementAt(i));
            } else if(matches.size() > 0) {
                break;
            }
        }

        return matches;
    }

    public final int kongType(int i) {
        Hashtable ht = (Hashtable)this.kongOptions.elementAt(i);
        return ((Integer)ht.get("type")).intValue();
    }

    private static Hashtable makeKongOption(int type, Tile t) {
        Hashtable ht = new Hashtable();
        ht.put("type", new Integer(type));
        ht.put("card", t);
        return ht;
    }

    public static int prevPlayer(int who) {
        // Seats wrap, so 1 gives 4 and 3 gives 2.
        return who == 1?4:who - 1;
    }

    public final boolean hasTwoMatches(Tile t) {
        // Sets lastTile as a side effect, and findPairs relies on that.
        this.lastTile = t;
        ItemList matches = collectRun(this.handTiles, t, 0);
        return matches.size() >= 2;
    }

    public final boolean hasThreeMatches(Tile t) {
        this.lastTile = t;
        this.kongOptions.removeAllElements();
        ItemList matches = collectRun(this.handTiles, this.lastTile, 0);
        if(matches.size() >= 3) {
            this.kongOptions.addElement(makeKongOption(1, this.lastTile));
            return true;
        } else {
            return false;
        }
    }

    public final void recordDiscard(int who, Tile t) {
        this.discardMade = true;
        this.lastDiscarder = who;
        this.lastTile = t;
        if(this.extraTurns > 0) {
            int turnPassed = 0;
            int player;
            // When the turn started at the local seat, only the local discard counts, because the
            // walk below would stop at once.
            if(this.turnStart == this.ownSeat && who == this.turnStart) {
                turnPassed = 1;
            } else {
                // walk the seats from turnStart until the local seat is reached
                player = this.turnStart;
                while(player != this.ownSeat) {
                    if(player == who) {
                        turnPassed = 1;
                        break;
                    }
                    player = player == 4?1:player + 1;
                }
            }

            if(turnPassed != 0) {
                --this.extraTurns;
            }
        }

        if(who == this.ownSeat) {
            this.hasDiscarded = true;
            this.kongDeclared = false;
            this.handTiles.removeElement(t);
            sortPile(this.handTiles);
        }

    }

    public final ItemList winningHand(int roundWind, int doorWind, int streak, int dealerSeat, boolean wallEmpty) {
        boolean dealerDiscarded = this.lastTile != null && dealerSeat == this.lastDiscarder;
        // A hand of 14 tiles gives 14 % 3 = 2 and counts as self-drawn, while 13 gives 1.
        boolean selfDrawn = this.handTiles.size() % 3 == 2;
        boolean noDiscardYet = !this.discardMade;
        return calculateFan(roundWind, doorWind, streak, dealerSeat == this.ownSeat, dealerDiscarded, selfDrawn, noDiscardYet, wallEmpty);
    }

    public final ItemList findPairs() {
        ItemList matches = new ItemList();

        int count = 0;
        for(int i = 0; i < this.handTiles.size(); ++i) {
            Tile handCard = (Tile)this.handTiles.elementAt(i);
            if(handCard.isSameGroup(this.lastTile)) {
                matches.addElement(handCard);
                // At most two matching hand tiles are returned, for a pung claim on lastTile.
                if(++count >= 2) {
                    break;
                }
            }
        }
        return matches;
    }

    /**
     * Returns every hand tile in the group of option i's card, so a type-2 option yields all four.
     */
    public final ItemList findMatchesFor(int i) {
        Hashtable ht = (Hashtable)this.kongOptions.elementAt(i);
        Tile t = (Tile)ht.get("card");
        ItemList matches = new ItemList();
        for(int j = 0; j < this.handTiles.size(); ++j) {
            Tile handCard = (Tile)this.handTiles.elementAt(j);
            if(handCard.isSameGroup(t)) {
                matches.addElement(handCard);
            }
        }
        return matches;
    }

    /**
     * Rebuilds the list through insertSorted, which is a stable insertion sort by group.
     */
    public static void sortPile(ItemList items) {
        Vector copy = items.copy();
        items.removeAllElements();
        for(int i = 0; i < copy.size(); ++i) {
            Tile t = (Tile)copy.elementAt(i);
            insertSorted(items, t);
        }
    }

    public final void resetTurn() {
        // One turn must pass, or two when the local seat made the last discard.
        this.extraTurns = 1;
        this.turnStart = this.lastDiscarder;
        if(this.lastDiscarder == this.ownSeat) {
            ++this.extraTurns;
        }
    }

    public final void placeKong(int who, Tile t, ItemList row) {
        Vector copy = row.copy();
        if(who == this.ownSeat) {
            addExposedKong((Tile)row.firstElement(), row);
        }

        copy.insertElementAt(t, 1);
        this.piles[who - 1].addElement(copy);
        // Clearing lastTile keeps takeCard from moving the claimed tile into discards.
        this.lastTile = null;
    }

    public final boolean canWin(Tile t) {
        this.lastTile = t;
        // lastTile and kongFlag are updated before the extraTurns check, so they change even when
        // the result is false.
        this.kongFlag = false;
        if(this.extraTurns > 0) {
            return false;
        }
        ItemList copy = this.handTiles.copy();
        // With no tile given, the whole hand is re-sorted and tested as it stands.
        if(this.lastTile != null) {
            insertSorted(copy, this.lastTile);
        } else {
            sortPile(copy);
        }

        return isComplete(copy);
    }
}
