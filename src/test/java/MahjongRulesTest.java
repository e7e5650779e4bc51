import java.util.Hashtable;
import org.junit.Test;
import static org.junit.Assert.*;

public class MahjongRulesTest
{
    // tile of a kind (1-3 suits, 4 honours: 1-4 winds, 5-7 dragons), rank and copy 0..3
    private static Tile tile(int kind, int rank, int copy)
    {
        // Ids start at 1, four copies per tile: kind 4 rank 5 copy 1 gives ((3 * 9 + 4) * 4) + 1 +
        // 1 = 126.
        return new Tile(((kind - 1) * 9 + rank - 1) * 4 + copy + 1);
    }

    // a hand written as "kind rank" pairs, e.g. "11 12 13 41 41"; copies are numbered in turn
    private static MeldGame hand(String tiles)
    {
        MeldGame game = new MeldGame();
        game.handTiles = new ItemList();
        int[] used = new int[34];
        // Three characters per tile, "kind rank" and a space; used counts copies per tile so
        // repeats get copies 0, 1, 2.
        for(int i = 0; i < tiles.length(); i += 3)
        {
            int kind = tiles.charAt(i) - '0';
            int rank = tiles.charAt(i + 1) - '0';
            game.handTiles.addElement(tile(kind, rank, used[(kind - 1) * 9 + rank - 1]++));
        }
        MeldGame.sortPile(game.handTiles);
        return game;
    }

    private static String names(ItemList fans)
    {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < fans.size(); i++)
            sb.append(((Hashtable)fans.elementAt(i)).get("name")).append(' ');
        return sb.toString();
    }

    @Test
    public void completeAndIncompleteHands()
    {
        // Thirteen tiles waiting only on the 45 pair; copy 1, since copy 0 is already in the hand.
        MeldGame game = hand("11 12 13 24 25 26 37 38 39 41 41 41 45");
        assertTrue(game.canWin(tile(4, 5, 1)));
        assertFalse(game.canWin(tile(4, 6, 0)));
        assertFalse(game.canWin(tile(1, 4, 0)));
        // nine gates with a 5: 111 234 55 678 999
        game = hand("11 11 11 12 13 14 15 15 16 17 18 19 19 19");
        assertTrue(game.isComplete(game.handTiles));
        assertTrue(game.canWin(null));
        // two pairs, and a broken run
        game = hand("11 11 12 13 14 24 25 26 37 38 39 41 45 45");
        assertFalse(game.isComplete(game.handTiles));
        game = hand("11 12 14 24 25 26 37 38 39 41 41 41 45 45");
        assertFalse(game.canWin(null));
    }

    @Test
    public void claims()
    {
        // a pair held among tiles of the same rank in other suits is offered a pung
        MeldGame game = hand("21 11 31 11 22 23 35 36 37 44 44 46 47");
        assertTrue(game.hasTwoMatches(tile(1, 1, 2)));
        assertFalse(game.hasThreeMatches(tile(1, 1, 2)));
        // Only one 21 is held, so no pung: matches must share kind and rank.
        assertFalse(game.hasTwoMatches(tile(2, 1, 1)));
        game = hand("21 11 31 11 11 22 23 35 36 37 44 46 47");
        // Three 11s held, so a fourth, copy 3, offers a kong.
        assertTrue(game.hasThreeMatches(tile(1, 1, 3)));

        // chows with a 4: 2-3-4 and 3-4-5, not 4-5-6; none with an honour
        game = hand("12 13 15 22 24 26 35 36 37 44 44 46 47");
        Tile[][] runs = game.findSequences(tile(1, 4, 0));
        assertEquals(2, runs[0][1].rank);
        assertEquals(3, runs[0][2].rank);
        assertEquals(5, runs[1][2].rank);
        assertNull(runs[2]);
        // With 24 and 26 held, a 25 sits only in the middle slot.
        runs = game.findSequences(tile(2, 5, 0));
        assertNotNull(runs[1]);
        assertNull(runs[0]);
        assertNull(runs[2]);
        // Honours never form runs, so all three slots are null.
        runs = game.findSequences(tile(4, 6, 1));
        assertNull(runs[0]);
        assertNull(runs[1]);
        assertNull(runs[2]);
    }

    @Test
    public void fansAndScore()
    {
        // chows of middle tiles with an honour pair, won on a discard: not 混全带么
        MeldGame game = hand("12 13 14 13 14 15 22 23 24 35 36 37 41");
        assertTrue(game.canWin(tile(4, 1, 1)));
        ItemList fans = game.calculateFan(2, 3, 0, false, false, false, false, false);
        // The winning discard is in the hand by the time fans are counted: 13 tiles become 14.
        assertEquals(14, game.handTiles.size());
        assertEquals(-1, names(fans).indexOf("混全带么"));
        assertTrue(names(fans).indexOf("门清二番") >= 0);

        // terminal and honour pungs with an honour pair, self-drawn: 混老头
        game = hand("11 11 11 19 19 19 21 21 21 41 41 41 45 45");
        // The sixth argument true marks the win as self-drawn.
        fans = game.calculateFan(2, 3, 0, false, false, true, false, false);
        assertTrue(names(fans), names(fans).indexOf("混老头四番") >= 0);

        // all simples, dealer, self-drawn before any discard: 庄家1 门清自摸3 断么九2 天听64 一杯口1
        game = hand("12 13 14 12 13 14 22 23 24 36 37 38 28 28");
        fans = game.calculateFan(2, 3, 0, true, false, true, false, false);
        // 1 + 3 + 2 + 64 + 1 = 71; the fourth argument true makes the seat dealer.
        assertEquals(names(fans), 71, MahjongScorer.sumScores(fans));
    }
}
