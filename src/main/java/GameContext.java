/*
 * Runs one player's table by tying together three parts: the round (GameRound), which drives the
 * turns, the screen (GameScreen), which shows them, and a MeldGame that mirrors the player's hand
 * for claim and win checks. The round calls the show and offer methods to report deals, draws,
 * discards and melds, and each one updates the MeldGame before the screen. The player's choices go
 * the other way, as numbered messages queued on the round for seat 1. nextRound must run before
 * any show or offer method, because it creates the MeldGame those methods use.
 */
import java.util.Vector;

// the table controller: between the round (GameRound), the screen (GameScreen) and the player's MeldGame
public final class GameContext
{
    /**
     * Static, so every context shares one screen, and each new context replaces it in its
     * constructor.
     */
    public static GameScreen screen;
    public GameRound round;
    public MeldGame game;
    /**
     * Eight rows of four seat totals; showResults picks the row from screen.toPlayerIndex.
     */
    public int[][] scoreTable;
    public int bestScore;
    public int totalScore;
    public int level;
    public int winCountdown;
    public boolean presetDeal;
    public int gameCount;
    public int streak;
    public int dealerSeat;
    public int[][] meldTileIds;
    public int[][] kongTileIds;

    public GameContext()
    {
        scoreTable = new int[8][4];
        dealerSeat = 1;
        meldTileIds = new int[4][3];
        kongTileIds = new int[4][3];
        for(int i = 0; i < 4; i++)
            for(int j = 0; j < 3; j++)
                meldTileIds[i][j] = kongTileIds[i][j] = 200;
        screen = new GameScreen(this);
        round = new GameRound(this);
    }

    public final int currentRound()
    {
        // Four games per round, and the count wraps after sixteen: gameCount 1 to 4 gives 1, 5
        // gives 2, 17 gives (16 / 4) % 4 + 1 = 1.
        return (gameCount - 1) / 4 % 4 + 1;
    }

    public final int doorSide()
    {
        return round.doorSide;
    }

    public final void nextRound()
    {
        // A new GameRound is built only once the current one holds a hand for seat 0, so the round
        // made in the constructor serves the first game.
        if(round.hands[0] != null)
            round = new GameRound(this);
        game = new MeldGame();
        screen.startTable(game);
        screen.selfDrawnWin = false;
        screen.playerWon = false;
        // Runs last, after the new MeldGame is on the screen, so the round's first callbacks
        // already find game set.
        round.startRound();
    }

    public final void showHands(ItemList hand, ItemList flowers)
    {
        game.handTiles = hand.copy();
        game.flowerTiles = flowers.copy();
    }

    public final void showDraw(int seat, Tile tile)
    {
        game.takeCard(seat, tile);
    }

    /**
     * Seat 1's own discard is recorded and shown, but it offers nothing. A possible kong only
     * marks cards as selectable and leaves the result false unless a win, pung or chow is offered
     * too.
     */
    public final boolean offerDiscard(int seat, Tile tile, boolean claimed)
    {
        game.recordDiscard(seat, tile);
        screen.setPendingCard(seat, tile);
        if(seat == 1)
            return false;
        boolean offered = false;
        if(game.hasThreeMatches(tile))
            screen.setSelectableCards(game.getKongCards());
        if(game.canWin(tile))
        {
            screen.enableOption(0);
            offered = true;
        }
        if(game.hasTwoMatches(tile))
        {
            screen.enableOption(2);
            offered = true;
        }
        // A chow is offered only when the discarder sits just before the player, as
        // MeldGame.prevPlayer counts seats.
        if(MeldGame.prevPlayer(seat) == 1)
        {
            Tile[][] slots = game.findSequences(tile);
            if(slots[0] != null || slots[1] != null || slots[2] != null)
            {
                screen.setSlots(slots);
                offered = true;
            }
        }
        return offered;
    }

    // pung
    public final void showPung(int seat, Tile tile, ItemList tiles)
    {
        game.placePung(seat, tile, tiles);
        screen.clearPending();
        screen.showBanner(seat, 2);
    }

    // kong from a discard
    public final void showKong(int seat, Tile tile, ItemList tiles)
    {
        game.placeKong(seat, tile, tiles);
        screen.clearPending();
        screen.showBanner(seat, 1);
    }

    // chow
    public final void showChow(int seat, Tile tile, ItemList tiles)
    {
        game.placeChow(seat, tile, tiles);
        screen.clearPending();
        screen.showBanner(seat, 3);
    }

    // concealed kong
    public final void showConcealedKong(int seat, ItemList tiles)
    {
        game.placeConcealedKong(seat, tiles);
        screen.clearPending();
        screen.showBanner(seat, 1);
    }

    // kong added to a pung
    public final void showKongAddedToPung(int seat, ItemList tiles)
    {
        game.addKongToPung(seat, tiles);
        screen.clearPending();
        screen.showBanner(seat, 1);
    }

    public final void startLocalTurn()
    {
        screen.selectLastCard();
        if(game.findKongs())
            screen.setSelectableCards(game.getKongCards());
        if(game.canWin(null))
            screen.enableOption(0);
    }

    public final void showResults(int winner, boolean selfDrawn, Vector entries, int[] scores)
    {
        // Adds each of the four seats' scores into the row screen.toPlayerIndex selects, so totals
        // build up across games.
        for(int i = 0; i < 4; i++)
            scoreTable[screen.toPlayerIndex][i] += scores[i];
        // When the dealer wins, the dealer keeps the seat and the streak grows. Any other winner
        // resets the streak to 0 and moves the dealer to MeldGame.prevPlayer(dealerSeat).
        if(winner == dealerSeat)
        {
            streak++;
        } else
        {
            streak = 0;
            dealerSeat = MeldGame.prevPlayer(dealerSeat);
        }
        screen.showResults(winner, selfDrawn, entries, scores);
    }

    // the player's actions, sent to the round as seat 1
    public final void discard(Tile tile)
    {
        round.enqueue(828, new Object[] {new Integer(1), tile});
    }

    // win
    public final void declareWin()
    {
        // The hand is scored with the round number, door side, streak, dealer seat and whether the
        // round has no tiles left.
        round.enqueue(816, new Object[] {new Integer(1), game.winningHand(currentRound(), round.doorSide, streak, dealerSeat, round.remainingTiles() == 0)});
    }

    // pung
    public final void claimPung()
    {
        round.enqueue(818, new Object[] {new Integer(1), game.findPairs()});
    }

    // chow with the two hand tiles of the sequence
    public final void playSlot(Tile[] slot)
    {
        ItemList tiles = new ItemList();
        tiles.addElement(slot[1]);
        tiles.addElement(slot[2]);
        round.enqueue(822, new Object[] {new Integer(1), tiles});
    }

    // kong: the n-th of the offered kongs
    public final void declareKong(int n)
    {
        // n counts from 1, but kongType and findMatchesFor index from 0.
        round.enqueue(820, new Object[] {new Integer(1), new Integer(game.kongType(n - 1)), game.findMatchesFor(n - 1)});
    }

    // pass: nothing to tell the round on the player's own turn
    public final void pass()
    {
        if(round.currentSeat != 1)
            round.enqueue(508, null);
    }
}
