/**
 * Maps a tile id from 1 to 144 to its kind, rank, display index and group. A rank covers 4
 * consecutive ids for kinds 1 to 4 and 2 ids for kind 5. Example: id 50 falls in (36, 72], so kind
 * is 2 and rank is (50-36-1)/4+1 = 4.
 */
public final class Tile
{
    public int rank;
    public int kind;
    public int group;
    public int displayIndex;
    public int tileId;
    public boolean revealed;
    public boolean concealed;

    public Tile(int id)
    {
        tileId = id;
        int kindStarts[] = {
            0, 36, 72, 108, 136, 144
        };
        int kinds[] = {
            1, 2, 3, 4, 5
        };
        for(int k = 0; k < kinds.length; k++)
            if(id > kindStarts[k] && id <= kindStarts[k + 1])
            {
                kind = kinds[k];
				int copies = k < 4 ? 4 : 2;
                rank = (id - kindStarts[k] - 1) / copies + 1;
                displayIndex = kind;
                // Kind 4, ranks 1..7, gets display indexes 4..10; other kinds use the kind itself.
                if(displayIndex == 4)
                    displayIndex += rank - 1;

                break;
            }

        // Four copies of a rank share a group, so ids 1..4 give group 0; ids above 136 keep the
        // default group 0.
        if(id <= 136)
            group = (id - 1) / 4;
    }

    public final boolean isTerminalNumber()
    {
        return kind < 4 && (rank == 1 || rank == 9);
    }

    public final boolean isHonor()
    {
        return kind == 4;
    }

    public final boolean isFlower()
    {
        return kind == 5;
    }

    public final boolean isSameGroup(Object obj)
    {
        return group == ((Tile)obj).group;
    }
}
