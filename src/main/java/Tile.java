public final class Tile
{
    public int rank;
    public int kind;
    public int group;
    public int displayIndex;
    public int tileId;
    public boolean revealed;
    public boolean exposed;

    public Tile(int i)
    {
        tileId = i;
        int ai[] = {
            0, 36, 72, 108, 136, 144
        };
        int ai1[] = {
            1, 2, 3, 4, 5
        };
        for(int k = 0; k < ai1.length; k++)
            if(i > ai[k] && i <= ai[k + 1])
            {
                kind = ai1[k];
				int j = k < 4 ? 4 : 2;
                rank = (i - ai[k] - 1) / j + 1;
                displayIndex = kind;
                if(displayIndex == 4)
                    displayIndex += rank - 1;

                break;
            }

        if(i <= 136)
            group = (i - 1) / 4;
    }

    public final boolean isTerminalNumber()
    {
        boolean flag;
        if(kind < 4 && (rank == 1 || rank == 9))
            flag = true;
        else
            flag = false;
        return flag;
    }

    public final boolean isWind()
    {
        boolean flag;
        if(kind == 4)
            flag = true;
        else
            flag = false;
        return flag;
    }

    public final boolean isDragon()
    {
        boolean flag;
        if(kind == 5)
            flag = true;
        else
            flag = false;
        return flag;
    }

    public final boolean isSameKind(Object obj)
    {
        boolean flag;
        if(group == ((Tile)obj).group)
            flag = true;
        else
            flag = false;
        return flag;
    }
}
