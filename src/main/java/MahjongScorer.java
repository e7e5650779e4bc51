/*
 * Scores a winning mahjong hand as a list of named fan entries, and also tests whether a tile list
 * forms a complete hand. During play, addTile, addExposed, addExposedChow, addExposedKong, addKong
 * and recordKong move tiles out of handTiles into representative lists and set the kong flags.
 * calculateFan reads that state and adds the situational and honor fans. It then picks the pair
 * and runs scoreHand, which recursively tries every pung/chow split of the three suit buckets and
 * keeps the highest-scoring pattern list. isComplete and canSplit reuse the same pung-or-run
 * removal helpers without scoring.
 */
import java.util.Hashtable;

public class MahjongScorer {

    // State shared by the scoring methods.
    protected int ownSeat;
    /**
     * Concealed tiles still in hand. calculateFan sorts it before bucketing, because
     * removeConsecutiveRun relies on ascending rank order.
     */
    protected ItemList handTiles;
    protected ItemList flowerTiles = new ItemList();
    /**
     * List being filled by addFan. scoreHand swaps in a fresh list for each full decomposition and
     * restores the previous one afterwards.
     */
    private ItemList scoreList;
    /**
     * Winning tile; also overwritten by findSequences. scoreHand compares its group with the head
     * and chow groups to decide whether a pung counts as concealed.
     */
    protected Tile lastTile;
    protected int lastDiscarder;
    protected boolean hasDiscarded;
    protected boolean kongFlag;
    /**
     * One representative tile per exposed pung or exposed kong. The wind and dragon counters count
     * each entry as three tiles.
     */
    private ItemList exposedTiles = new ItemList();
    protected ItemList knownTiles = new ItemList();
    private int kongCount;
    /**
     * Lowest-tileId tile of each exposed chow, so a chow is identified by its starting tile.
     */
    private ItemList exposedChowTiles = new ItemList();
    /**
     * First tile of each kong declared through addKong, counted like a concealed set by scoreHand.
     */
    private ItemList kongTiles = new ItemList();
    /**
     * Set by every kong-recording method; calculateFan awards fan 6 when it is true.
     */
    protected boolean kongDeclared;
    protected ItemList deadWall;

    // Fan values and names, matched by index.
    private static final int[] fanValues = {
            1, 1, 3, 2, 1, 2, 8, 8, 6, 6, 24, 64, 88, 64, 64, 88, 1, 64, 88, 1, 1, 1, 8, 1, 2,
            1, 2, 4, 8, 4, 4, 8, 16, 16, 16, 64, 8, 6
    };

    private static String[] fanNames = {
            "庄家一番", "抢杠一番", "门清自摸三番", "门清二番", "自摸一番", "断么九二番", "杠上开花八番", "海底捞月八番",
            "全求人六番", "混一色六番", "清一色二四番", "字一色六四番", "天胡八八番", "天听六四番", "小四喜六四番", "大四喜八八番",
            "风一番", "小三元六四番", "大三元八八番", "红中一番", "青发一番", "白板一番", "花一色八番", "花一番", "花两番",
            "一杯口一番", "二杯口二番", "混老头四番", "清老头八番", "混全带么四番", "纯全带么四番", "三色同顺八番", "三色同刻一六番",
            "一条龙一六番", "三暗刻一六番", "四暗刻六四番", "五暗刻八番", "碰碰胡六番"
    };

    /**
     * Pair of the decomposition currently being scored, set by calculateFan before scoreHand runs.
     */
    private Tile headTile;
    /**
     * Flags 0 to 2 mark the three suits, flag 3 marks any honor tile; rebuilt by markSuits in
     * calculateFan.
     */
    private boolean[] suitPresent = new boolean[4];
    private ItemList singleTiles = new ItemList();
    /**
     * Stack of pung representatives pushed and popped by scoreHand as it recurses.
     */
    private ItemList groupedTiles = new ItemList();
    /**
     * Stack of concealed chow starting tiles pushed and popped by scoreHand, mirroring
     * groupedTiles.
     */
    private ItemList trialTiles = new ItemList();
    /**
     * Highest-total score list found so far across all decompositions; calculateFan appends it at
     * the end.
     */
    private ItemList bestScoreList = new ItemList();

    private static String[] windNames = {"东", "南", "西", "北"};

    /**
     * Builds a new list without the first two tiles of the given rank, whatever their kind; later
     * matches stay. Ranks [2,2,2,5] with rank 2 give [2,5]. If the rank occurs fewer than two
     * times, fewer tiles are dropped, which callers detect through size modulo 3.
     */
    private static ItemList removeUpToTwo(ItemList tiles, int rank) {
        ItemList result;
        result = new ItemList();
        int removed = 0;

        int i;
        Tile listTile;
        for (i = 0; i < tiles.size(); i++) {
            listTile = (Tile) tiles.elementAt(i);
            if (removed < 2 && listTile.rank == rank) {
                removed++;
            } else {
                result.addElement(listTile);
            }
        }

        return result;
    }

    /**
     * Display indexes 1 to 3 set flags 0 to 2; indexes 4 to 10 all set flag 3, and larger indexes
     * set nothing.
     */
    private static boolean[] markSuits(ItemList tiles) {
        boolean[] flags;
        int i;
        Tile listTile;

        flags = new boolean[4];
        for (i = 0; i < tiles.size(); i++) {
            listTile = (Tile) tiles.elementAt(i);
            if (listTile.displayIndex <= 3) {
                flags[listTile.displayIndex - 1] = true;
            } else if (listTile.displayIndex <= 10) {
                flags[3] = true;
            }
        }

        return flags;
    }

    /**
     * Splits the tiles by tileId parity and returns true only when one side holds exactly four
     * tiles. Five even tiles give false.
     */
    private static boolean hasFourOfParity(ItemList tiles) {
        int evenCount;
        int oddCount;
        int i;
        Tile listTile;

        evenCount = 0;
        oddCount = 0;
        for (i = 0; i < tiles.size(); i++) {
            listTile = (Tile) tiles.elementAt(i);
            if (listTile.tileId % 2 == 0) {
                evenCount++;
            } else {
                oddCount++;
            }
        }

        if (evenCount == 4 || oddCount == 4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns three slots for sequences the start tile could join with hand tiles of its display
     * index: slot 0 uses ranks r-2 and r-1, slot 1 uses r-1 and r+1, slot 2 uses r+1 and r+2. Rank
     * 3 with 1, 2, 4 and 5 held fills all three slots. Unfilled slots stay null; honors (kind
     * above 3) and null give all-null slots.
     */
    protected final Tile[][] findSequences(Tile startTile) {
        Tile[][] sequences;
        int rank;
        ItemList suitTiles;
        Tile secondTileBefore;
        Tile firstTileBefore;
        Tile secondTileAfter;
        Tile firstTileAfter;
        int kind;

        sequences = new Tile[3][];
        // Stores the tile as lastTile even on the null and honor early returns.
        lastTile = startTile;
        if (startTile == null) {
            return sequences;
        }
        if (startTile.kind > 3) {
            return sequences;
        }

        kind = startTile.kind;
        rank = startTile.rank;
        suitTiles = tilesWithSameIndex(handTiles, startTile);

        firstTileBefore = findTileIn(suitTiles, kind, rank - 2);
        secondTileBefore = findTileIn(suitTiles, kind, rank - 1);
        firstTileAfter = findTileIn(suitTiles, kind, rank + 1);
        secondTileAfter = findTileIn(suitTiles, kind, rank + 2);

        if (firstTileBefore != null && secondTileBefore != null) {
            sequences[0] = new Tile[]{startTile, firstTileBefore, secondTileBefore};
        }
        if (secondTileBefore != null && firstTileAfter != null) {
            sequences[1] = new Tile[]{startTile, secondTileBefore, firstTileAfter};
        }
        if (firstTileAfter != null && secondTileAfter != null) {
            sequences[2] = new Tile[]{startTile, firstTileAfter, secondTileAfter};
        }

        return sequences;
    }

    /**
     * Flowers go to flowerTiles and never enter handTiles, so they are never bucketed or
     * decomposed.
     */
    protected final void addTile(Tile added) {
        if (added.isFlower()) {
            flowerTiles.addElement(added);
            return;
        }

        handTiles.addElement(added);
    }

    /**
     * Removes one tile from the hand and counts the kong without adding any set representative.
     */
    protected final void recordKong(Tile tile) {
        kongDeclared = true;
        kongCount++;
        handTiles.removeElement(tile);
    }

    /**
     * Score entries are Hashtables keyed "name" and "score"; sumScores depends on the "score"
     * value being an Integer.
     */
    public static Hashtable createScoreEntry(String scoreName, int scoreValue) {
        Hashtable scoreEntry;

        scoreEntry = new Hashtable();
        scoreEntry.put("name", scoreName);
        scoreEntry.put("score", new Integer(scoreValue));

        return scoreEntry;
    }

    /**
     * Records an exposed pung with one representative tile, also marks it as known, then removes
     * the source tiles from the hand.
     */
    protected void addExposed(Tile tile, ItemList sourceTiles) {
        exposedTiles.addElement(tile);
        knownTiles.addElement(tile);
        subtractTiles(sourceTiles);
    }

    /**
     * The second list holds chow starting tiles, so rank 7 there means a 7-8-9 chow that contains
     * a terminal. A 1-2-3 chow is already caught because its start tile is terminal and also
     * appears in the first list.
     */
    private static boolean allSimples(ItemList primaryTiles, ItemList secondaryTiles) {
        int i;

        for (i = 0; i < primaryTiles.size(); i++) {
            if (((Tile) primaryTiles.elementAt(i)).isTerminalNumber()) {
                return false;
            }
        }

        for (i = 0; i < secondaryTiles.size(); i++) {
            if (((Tile) secondaryTiles.elementAt(i)).rank == 7) {
                return false;
            }
        }

        return true;
    }

    protected final void removeFromHand(Tile tile) {
        handTiles.removeElement(tile);
    }

    /**
     * Matches only kind-4 tiles of the given rank; the kind argument is not read.
     */
    private static boolean hasHonor(ItemList tiles, int kind, int rank) {
        int i;
        Tile listTile;

        for (i = 0; i < tiles.size(); i++) {
            listTile = (Tile) tiles.elementAt(i);
            if (listTile.kind != 4 || listTile.rank != rank) {
                continue;
            }
            return true;
        }

        return false;
    }

    /**
     * Counts tiles of the given rank regardless of kind; calculateFan uses it to count flowers
     * matching the door wind.
     */
    private static int countRank(ItemList tiles, int rank) {
        int count;
        int i;
        Tile listTile;

        count = 0;
        for (i = 0; i < tiles.size(); i++) {
            listTile = (Tile) tiles.elementAt(i);
            if (listTile.rank == rank) {
                count++;
            }
        }

        return count;
    }

    /**
     * Keeps the tiles whose displayIndex equals the reference tile's, in source order.
     */
    protected static ItemList tilesWithSameIndex(ItemList source, Tile reference) {
        ItemList filtered;
        int i;
        Tile listTile;

        filtered = new ItemList();
        for (i = 0; i < source.size(); i++) {
            listTile = (Tile) source.elementAt(i);
            if (reference.displayIndex == listTile.displayIndex) {
                filtered.addElement(listTile);
            }
        }

        return filtered;
    }

    /**
     * Counts dragon tiles (honor ranks 5 and up): three per set representative in the two meld
     * lists plus one per loose dragon in the first list. Two exposed dragon pungs (6) plus a
     * dragon pair in hand (2) give 8.
     */
    private int countDragonTiles(ItemList sourceTiles, ItemList firstMeld, ItemList secondMeld) {
        int count;
        int i;
        Tile listTile;

        count = countDragonPungTiles(firstMeld) + countDragonPungTiles(secondMeld);
        for (i = 0; i < sourceTiles.size(); i++) {
            listTile = (Tile) sourceTiles.elementAt(i);
            if (listTile.kind != 4 || listTile.rank < 5) {
                continue;
            }
            count++;
        }

        return count;
    }

    /**
     * The claimed tile and the two hand tiles are compared by tileId, and the smallest becomes the
     * chow's representative. Only the two hand tiles are subtracted, since the claimed tile was
     * never in the hand.
     */
    protected void addExposedChow(Tile tile, ItemList sourceTiles) {
        Tile first;
        Tile second;
        Tile selected;

        first = (Tile) sourceTiles.firstElement();
        second = (Tile) sourceTiles.elementAt(1);
        selected = tile;
        if (first.tileId < selected.tileId) {
            selected = first;
        }
        if (second.tileId < selected.tileId) {
            selected = second;
        }
        exposedChowTiles.addElement(selected);
        subtractTiles(sourceTiles);
    }

    /**
     * Ten buckets by displayIndex 1 to 10: buckets 0 to 2 are the suits and 3 to 9 the individual
     * honor indexes. An index outside 1 to 10 throws.
     */
    protected static ItemList[] bucketByIndex(ItemList source) {
        ItemList[] buckets;
        int i;
        Tile listTile;

        buckets = new ItemList[10];
        i = 0;
        while (true) {
            buckets[i] = new ItemList();
            i++;
            if (i >= 10) {
                break;
            }
        }

        for (i = 0; i < source.size(); i++) {
            listTile = (Tile) source.elementAt(i);
            buckets[listTile.displayIndex - 1].addElement(listTile);
        }

        return buckets;
    }

    /**
     * Tests whether the tiles form sets plus one pair, in two passes. The first pass counts bucket
     * sizes: each must be 0 or 2 modulo 3, with exactly one pair bucket.
     */
    protected final boolean isComplete(ItemList source) {
        ItemList[] buckets;
        ItemList bucket;
        ItemList reduced;
        int pairCount;
        int i;
        int rank;

        buckets = bucketByIndex(source);
        pairCount = 0;
        i = 0;
        while (true) {
            int remainder = buckets[i].size() % 3;
            if (remainder == 2) {
                pairCount++;
                if (pairCount > 1) {
                    return false;
                }
            } else if (remainder != 0) {
                return false;
            }

            i++;
            if (i >= 10) {
                break;
            }
        }

        if (pairCount == 0) {
            return false;
        }

        // Only suit buckets 0 to 2 are decomposed. For the pair bucket, each rank 1 to 9 is tried
        // as the pair until the rest splits into sets.
        i = 0;
        while (true) {
            boolean bucketOk;

            bucket = buckets[i];
            if (bucket.size() % 3 == 2) {
                rank = 1;
                bucketOk = false;
                while (true) {
                    reduced = removeUpToTwo(bucket, rank);
                    if (reduced.size() % 3 == 0 && canSplit(reduced)) {
                        bucketOk = true;
                        break;
                    }

                    rank++;
                    if (rank > 9) {
                        break;
                    }
                }
            } else {
                bucketOk = canSplit(bucket);
            }

            if (!bucketOk) {
                return false;
            }

            i++;
            // Honor buckets are not split here, because the size check in the first pass is all
            // that is applied to them.
            if (i >= 3) {
                return true;
            }
        }
    }

    /**
     * Copies the list and removes its first tile plus up to two directly following tiles of the
     * same group. The result shrinks by one to three tiles, so a size multiple of three before and
     * after means a full pung was taken. Size 6 with only a pair at the front leaves 4 and is
     * rejected by callers.
     */
    protected static ItemList removeFirstMatches(ItemList source) {
        ItemList reduced;
        Tile first;

        reduced = source.copy();
        first = (Tile) reduced.firstElement();
        reduced.removeElementAt(0);
        if (reduced.size() <= 0 || !((Tile) reduced.firstElement()).isSameGroup(first)) {
            return reduced;
        }

        reduced.removeElementAt(0);
        if (reduced.size() <= 0 || !((Tile) reduced.firstElement()).isSameGroup(first)) {
            return reduced;
        }

        reduced.removeElementAt(0);
        return reduced;
    }

    /**
     * True when any known tile shares the given tile's group.
     */
    protected final boolean isKnown(Tile tile) {
        int i;
        for (i = 0; i < knownTiles.size(); i++) {
            if (tile.isSameGroup((Tile) knownTiles.elementAt(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Recursive search over every way to split the three suit buckets into pungs and chows. Each
     * call takes the first non-empty bucket and tries both a pung and a run at its front, pushing
     * the representative onto groupedTiles or trialTiles and popping it after the recursive call.
     * When all buckets are empty, the full split is scored into a fresh list, and that list
     * replaces bestScoreList if its total is higher.
     */
    private boolean scoreHand(ItemList group1, ItemList group2, ItemList group3) {
        boolean success;
        boolean runSuccess;
        ItemList remaining;
        ItemList backup;
        ItemList allTiles;
        ItemList chowTiles;
        int[] pungCounts;
        int[] chowCounts;
        int i;
        int count;
        int suit;
        int pairCount;
        int value;
        Tile listTile;

        if (group1.size() + group2.size() + group3.size() == 0) {
            backup = scoreList;
            scoreList = new ItemList();
            // Pung representatives from all sources: exposed sets, honor sets in hand, pungs from
            // this split and concealed kongs. Chows are this split's runs plus exposed chows.
            allTiles = exposedTiles.copy().appendAll(singleTiles).appendAll(groupedTiles).appendAll(kongTiles);
            chowTiles = trialTiles.copy().appendAll(exposedChowTiles);
            pungCounts = countByGroup(allTiles);
            chowCounts = countByGroup(chowTiles);

            // Counts chow groups that occur at least twice: one repeated chow gives fan 25, two
            // give fan 26.
            pairCount = 0;
            i = 0;
            while (true) {
                if (chowCounts[i] >= 2) {
                    pairCount++;
                }

                i++;
                if (i >= 27) {
                    break;
                }
            }

            if (pairCount == 1) {
                addFan(25);
            } else if (pairCount == 2) {
                addFan(26);
            }

            // value becomes 1 only if the head is honor or terminal, every chow starts at rank 1
            // or 7 (or is honor), and every pung is terminal or honor. The chow count and the
            // honor flag then pick one of fans 27 to 30.
            value = 0;
            if (headTile.isHonor() || headTile.isTerminalNumber()) {
                value = 1;
                for (i = 0; i < chowTiles.size(); i++) {
                    listTile = (Tile) chowTiles.elementAt(i);
                    if (listTile.isHonor() || listTile.rank == 1 || listTile.rank == 7) {
                        continue;
                    }
                    value = 0;
                    break;
                }

                if (value != 0) {
                    for (i = 0; i < allTiles.size(); i++) {
                        listTile = (Tile) allTiles.elementAt(i);
                        if (listTile.isTerminalNumber() || listTile.isHonor()) {
                            continue;
                        }
                        value = 0;
                        break;
                    }
                }
            }

            if (value != 0) {
                if (chowTiles.size() == 0) {
                    if (suitPresent[3]) {
                        addFan(27);
                    } else {
                        addFan(28);
                    }
                } else if (suitPresent[3]) {
                    addFan(29);
                } else {
                    addFan(30);
                }
            }

            // Groups are suit*9 + rank offset, so indexes i, i+9 and i+18 are the same rank in the
            // three suits.
            if (hasSameInEverySuit(chowCounts)) {
                addFan(31);
            }
            if (hasSameInEverySuit(pungCounts)) {
                addFan(32);
            }

            // A suit whose chow counts at offsets 0, 3 and 6 are all positive holds chows 1-2-3,
            // 4-5-6 and 7-8-9, which earns fan 33.
            suit = 0;
            while (true) {
                if (chowCounts[suit * 9] > 0
                        && chowCounts[suit * 9 + 3] > 0
                        && chowCounts[suit * 9 + 6] > 0) {
                    value = 1;
                    break;
                }

                suit++;
                if (suit >= 3) {
                    value = 0;
                    break;
                }
            }
            if (value != 0) {
                addFan(33);
            }

            // Concealed set count. If the winning tile is not the head's group, one set is taken
            // off as completed by it, then restored when the tile falls inside a concealed chow
            // (group g to g+2). For example, three concealed pungs plus a winning tile that fits
            // no chow give 2, so fan 34 is not awarded.
            count = singleTiles.size() + groupedTiles.size() + kongTiles.size();
            if (lastTile != null && headTile.group != lastTile.group) {
                count--;
                for (i = 0; i < trialTiles.size(); i++) {
                    listTile = (Tile) trialTiles.elementAt(i);
                    if (lastTile.group < listTile.group || lastTile.group >= listTile.group + 3) {
                        continue;
                    }
                    count++;
                    break;
                }
            }

            switch (count) {
                case 3:
                    addFan(34);
                    break;
                case 4:
                    addFan(35);
                    break;
                case 5:
                    addFan(36);
                    break;
                default:
                    break;
            }

            if (chowTiles.size() == 0) {
                addFan(37);
            }

            // Only a strictly higher total replaces the best list, so on a tie the earlier
            // decomposition stays.
            if (sumScores(scoreList) > sumScores(bestScoreList)) {
                bestScoreList = scoreList;
            }

            scoreList = backup;
            return true;
        }

        // A bucket whose size is not a multiple of three cannot split into sets, so the branch is
        // pruned.
        if (group1.size() % 3 != 0 || group2.size() % 3 != 0 || group3.size() % 3 != 0) {
            return false;
        }

        success = false;
        runSuccess = false;
        // Both the pung and the run branch are explored, not just the first one that succeeds, so
        // each decomposition reaches the scoring step.
        if (group1.size() > 0) {
            remaining = removeFirstMatches(group1);
            if (remaining.size() % 3 == 0) {
                groupedTiles.addElement(group1.firstElement());
                success = scoreHand(remaining, group2, group3);
                groupedTiles.removeElement(groupedTiles.lastElement());
            }

            remaining = removeConsecutiveRun(group1);
            if (remaining.size() % 3 == 0) {
                trialTiles.addElement(group1.firstElement());
                runSuccess = scoreHand(remaining, group2, group3);
                trialTiles.removeElementAt(trialTiles.size() - 1);
            }
        } else if (group2.size() > 0) {
            remaining = removeFirstMatches(group2);
            if (remaining.size() % 3 == 0) {
                groupedTiles.addElement(group2.firstElement());
                success = scoreHand(group1, remaining, group3);
                groupedTiles.removeElement(groupedTiles.lastElement());
            }

            remaining = removeConsecutiveRun(group2);
            if (remaining.size() % 3 == 0) {
                trialTiles.addElement(group2.firstElement());
                runSuccess = scoreHand(group1, remaining, group3);
                trialTiles.removeElementAt(trialTiles.size() - 1);
            }
        } else if (group3.size() > 0) {
            remaining = removeFirstMatches(group3);
            if (remaining.size() % 3 == 0) {
                groupedTiles.addElement(group3.firstElement());
                success = scoreHand(group1, group2, remaining);
                groupedTiles.removeElement(groupedTiles.lastElement());
            }

            remaining = removeConsecutiveRun(group3);
            if (remaining.size() % 3 == 0) {
                trialTiles.addElement(group3.firstElement());
                runSuccess = scoreHand(group1, group2, remaining);
                trialTiles.removeElementAt(trialTiles.size() - 1);
            }
        }

        if (success || runSuccess) {
            return true;
        } else {
            return false;
        }
    }

    protected final Tile findTile(int kind, int rank) {
        return findTileIn(handTiles, kind, rank);
    }

    /**
     * Returns the first tile of the given kind and rank; ranks outside 1 to 9 give null at once,
     * which lets findSequences probe rank-2 and rank+2 without range checks.
     */
    protected static Tile findTileIn(ItemList source, int kind, int rank) {
        int i;
        Tile listTile;

        if (rank < 1 || rank > 9) {
            return null;
        }

        for (i = 0; i < source.size(); i++) {
            listTile = (Tile) source.elementAt(i);
            if (listTile.kind == kind && listTile.rank == rank) {
                return listTile;
            }
        }

        return null;
    }

    private void subtractTiles(ItemList tiles) {
        handTiles.subtract(tiles);
    }

    /**
     * True when some rank has a positive count in all three suits; used for both chows and pungs.
     */
    private static boolean hasSameInEverySuit(int[] groupCounts) {
        int i;

        for (i = 0; i < 9; i++) {
            if (groupCounts[i] > 0 && groupCounts[i + 9] > 0 && groupCounts[i + 18] > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Exposed kong: counted in exposedTiles like a pung, so the honor counters also add three
     * tiles for it.
     */
    protected void addExposedKong(Tile tile, ItemList sourceTiles) {
        kongDeclared = true;
        exposedTiles.addElement(tile);
        kongCount++;
        subtractTiles(sourceTiles);
    }

    /**
     * Concealed kong: the first source tile is kept in kongTiles, which does not break the fully
     * concealed check in calculateFan.
     */
    protected void addKong(ItemList sourceTiles) {
        kongDeclared = true;
        kongCount++;
        kongTiles.addElement(sourceTiles.firstElement());
        subtractTiles(sourceTiles);
    }

    /**
     * Builds the fan list for a winning hand. Situational fans (dealer, concealment, kong, last
     * draw, suits, wind, dragon, flower) go straight into scoreList; pattern fans come from the
     * best scoreHand decomposition appended at the end. The hand must hold the winning tile before
     * the split; for a discard win it is inserted here.
     */
    public final ItemList calculateFan(int prevailingWind, int doorWind, int winningStreak, boolean dealer, boolean fromDealer, boolean selfDrawn, boolean beforeFirstDiscard, boolean finalDraw) {
        boolean doorWindFound;
        ItemList buckets[];
        ItemList allTiles;
        ItemList visibleTiles;
        ItemList bucket;
        int pairIndex;
        int i;
        int pairRank;
        int doorFlowerCount;
        int honorCount;
        singleTiles.removeAllElements();
        groupedTiles.removeAllElements();
        trialTiles.removeAllElements();
        bestScoreList.removeAllElements();
        scoreList = new ItemList();

        // A discarded winning tile is not yet in the hand, so it is added before sorting and
        // bucketing.
        if (!selfDrawn) {
            MeldGame.insertSorted(handTiles, lastTile);
        }
        MeldGame.sortPile(handTiles);

        if (dealer || (!selfDrawn && fromDealer)) {
            addFan(0);
            if (winningStreak > 0) {
                // Streak entry worth twice the streak: a streak of 3 adds an entry worth 6.
                scoreList.addElement(createScoreEntry("连" + winningStreak + "拉" + winningStreak, winningStreak << 1));
            }
        }

        // Only exposed pungs, exposed kongs and exposed chows count against concealment; concealed
        // kongs in kongTiles do not.
        if (exposedTiles.size() + exposedChowTiles.size() == 0) {
            if (selfDrawn) {
                addFan(2);
            } else {
                addFan(3);
            }
        } else if (selfDrawn) {
            addFan(4);
        }

        allTiles = handTiles.copy().appendAll(exposedTiles).appendAll(exposedChowTiles).appendAll(kongTiles);
        suitPresent = markSuits(allTiles);

        // Fan 5 needs no honors anywhere and no terminal or 7-8-9 chow, checked over hand, exposed
        // sets, chows and kongs.
        if (!suitPresent[3] && allSimples(allTiles, exposedChowTiles)) {
            addFan(5);
        }
        if (kongDeclared) {
            addFan(6);
        }
        if (finalDraw) {
            addFan(7);
        }
        if (handTiles.size() == 1) {
            addFan(8);
        }

        // One suit with honors gives fan 9, one suit without honors gives fan 10, and zero suits
        // means only honors, which gives fan 11.
        if (countSuitsPresent() == 1) {
            if (suitPresent[3]) {
                addFan(9);
            } else {
                addFan(10);
            }
        }

        if (countSuitsPresent() == 0) {
            addFan(11);
        }
        if (beforeFirstDiscard) {
            addFan(12);
        }
        if (!hasDiscarded) {
            addFan(13);
        }

        buckets = bucketByIndex(handTiles);
        pairIndex = 0;

        // Honor buckets: a pair becomes the head, any other group counts with one tile.
        i = 3;
        while (true) {
            if (buckets[i].size() == 2) {
                pairIndex = i;
                headTile = (Tile) buckets[i].firstElement();
            } else if (buckets[i].size() > 0) {
                singleTiles.addElement(buckets[i].firstElement());
            }

            i++;
            if (i >= 10) {
                break;
            }
        }

        // Honor sets seen by the wind and dragon checks: exposed, concealed kong and in-hand sets.
        // The honor pair is left out, so a pair of a wind earns no wind fan.
        visibleTiles = exposedTiles.copy().appendAll(kongTiles).appendAll(singleTiles);
        honorCount = countWindTiles(handTiles, exposedTiles, kongTiles);

        // Wind tile count 11 means three wind sets plus a wind pair and gives fan 14; 12 means
        // four wind sets and gives fan 15. Either way the single wind fans are skipped.
        if (honorCount == 11) {
            addFan(14);
        } else if (honorCount == 12) {
            addFan(15);
        } else {
            boolean prevailingWindFound;
            String windName;

            // Seat and round wind fans
            prevailingWindFound = hasHonor(visibleTiles, 4, prevailingWind);
            doorWindFound = hasHonor(visibleTiles, 4, doorWind);
            // When the prevailing and door winds are the same, one entry worth 2 is added instead
            // of two entries worth 1 each.
            if (prevailingWindFound) {
                windName = windNames[prevailingWind - 1];
                if (prevailingWind == doorWind) {
                    windName = windName + "风" + windName + "两番";
                    scoreList.addElement(createScoreEntry(windName, 2));
                } else {
                    windName = windName + "风一番";
                    scoreList.addElement(createScoreEntry(windName, 1));
                    if (doorWindFound) {
                        windName = windNames[doorWind - 1];
                        windName = windName + "风一番";
                        scoreList.addElement(createScoreEntry(windName, 1));
                    }
                }
            } else if (doorWindFound) {
                windName = windNames[doorWind - 1];
                windName = windName + "风一番";
                scoreList.addElement(createScoreEntry(windName, 1));
            }
        }

        // Dragon count 8 (two sets plus a pair) gives fan 17, 9 (three sets) gives fan 18;
        // otherwise each dragon set earns its own fan.
        if ((honorCount = countDragonTiles(handTiles, exposedTiles, kongTiles)) == 8) {
            addFan(17);
        } else if (honorCount == 9) {
            addFan(18);
        } else {
            if (hasHonor(visibleTiles, 4, 5)) {
                addFan(19);
            }
            if (hasHonor(visibleTiles, 4, 6)) {
                addFan(20);
            }
            if (hasHonor(visibleTiles, 4, 7)) {
                addFan(21);
            }
        }

        // Flowers whose rank equals the door wind. With four flowers of one tileId parity, fan 22
        // is added, plus 1 more if two of them match the door wind; otherwise one match adds 1 and
        // two matches add 2.
        doorFlowerCount = countRank(flowerTiles, doorWind);
        if (hasFourOfParity(flowerTiles)) {
            addFan(22);
            if (doorFlowerCount == 2) {
                scoreList.addElement(createScoreEntry(windNames[doorWind - 1] + fanNames[23], 1));
            }
        } else if (doorFlowerCount == 1) {
            scoreList.addElement(createScoreEntry(windNames[doorWind - 1] + fanNames[23], 1));
        } else if (doorFlowerCount == 2) {
            scoreList.addElement(createScoreEntry("双" + windNames[doorWind - 1] + "花两番", 2));
        }

        // pairIndex stays 0 when no honor bucket held a pair, since honor buckets start at index
        // 3.
        if (pairIndex == 0) {
            // No honor pair: try each possible pair in the first suit bucket that holds one.
            i = 0;
            while (true) {
                // Only the first suit bucket with size 2 modulo 3 is tried; if none has one,
                // scoreHand never runs and no pattern fans are added.
                if (buckets[i].size() % 3 == 2) {
                    bucket = buckets[i];
                    pairRank = 1;
                    while (true) {
                        // The modulo check passes only when two tiles of pairRank were removed.
                        // The pair tile is then looked up with kind i+1 for bucket i.
                        buckets[i] = removeUpToTwo(buckets[i], pairRank);
                        if (buckets[i].size() % 3 == 0) {
                            headTile = findTileIn(bucket, i + 1, pairRank);
                            scoreHand(buckets[0], buckets[1], buckets[2]);
                        }

                        // Clears the recursion stacks and restores the original bucket so the next
                        // pair rank starts from the full bucket.
                        trialTiles.removeAllElements();
                        groupedTiles.removeAllElements();
                        buckets[i] = bucket;
                        pairRank++;
                        if (pairRank > 9) {
                            break;
                        }
                    }
                    break;
                }

                i++;
                if (i >= 3) {
                    break;
                }
            }
        } else {
            scoreHand(buckets[0], buckets[1], buckets[2]);
        }

        // Situational fans come first, followed by the best pattern list; if nothing was scored,
        // only the situational entries remain.
        scoreList.appendAll(bestScoreList);
        return scoreList;
    }

    /**
     * Appends the entry at this index, taking its name from fanNames and its value from fanValues.
     */
    private void addFan(int index) {
        scoreList.addElement(createScoreEntry(fanNames[index], fanValues[index]));
    }

    /**
     * Returns true when the tiles split fully into sets. It tries a pung at the front first and
     * falls back to a run, and an empty list counts as split.
     */
    private boolean canSplit(ItemList tiles) {
        if (tiles.size() == 0) {
            return true;
        }

        boolean splitSucceeded;
        ItemList reduced;

        splitSucceeded = false;
        reduced = removeFirstMatches(tiles);
        if (reduced.size() % 3 == 0) {
            splitSucceeded = canSplit(reduced);
        }

        if (!splitSucceeded) {
            reduced = removeConsecutiveRun(tiles);
            if (reduced.size() % 3 == 0) {
                splitSucceeded = canSplit(reduced);
            }
        }

        return splitSucceeded;
    }

    /**
     * Counts only the three suit flags; the honor flag is ignored.
     */
    private int countSuitsPresent() {
        int count;

        count = 0;
        if (suitPresent[0]) {
            count++;
        }
        if (suitPresent[1]) {
            count++;
        }
        if (suitPresent[2]) {
            count++;
        }

        return count;
    }

    /**
     * Copies the list, removes its first tile, then scans for rank+1 and rank+2 and removes them.
     * The scan stops early when it meets a rank above the one expected, so the list must be sorted
     * by rank. Ranks [3,3,4,5] leave [3]; [3,5,6] leaves [5,6], which callers reject by size.
     */
    protected static ItemList removeConsecutiveRun(ItemList source) {
        ItemList reduced;
        int expectedRank;
        int removedCount;
        int i;
        Tile listTile;

        reduced = source.copy();
        expectedRank = ((Tile) source.firstElement()).rank;
        expectedRank++;
        reduced.removeElementAt(0);
        removedCount = 0;

        // The scan starts at index 0 and so revisits the first tile; its rank is below the
        // expected one, so it is skipped.
        for (i = 0; i < source.size() && removedCount < 2; i++) {
            listTile = (Tile) source.elementAt(i);
            if (listTile.rank == expectedRank) {
                expectedRank++;
                removedCount++;
                reduced.removeElement(listTile);
            } else if (listTile.rank > expectedRank) {
                return reduced;
            }
        }

        return reduced;
    }

    /**
     * Same counting as countDragonTiles for winds (honor ranks below 5): three per set
     * representative, one per loose wind tile.
     */
    private int countWindTiles(ItemList sourceTiles, ItemList firstMeld, ItemList secondMeld) {
        int count;
        int i;
        Tile listTile;

        count = countWindPungTiles(firstMeld) + countWindPungTiles(secondMeld);
        for (i = 0; i < sourceTiles.size(); i++) {
            listTile = (Tile) sourceTiles.elementAt(i);
            if (listTile.kind != 4 || listTile.rank >= 5) {
                continue;
            }
            count++;
        }

        return count;
    }

    /**
     * Totals the "score" values; an entry without an Integer score would throw.
     */
    public static int sumScores(ItemList scoreList) {
        int total;
        int i;

        total = 0;
        for (i = 0; i < scoreList.size(); i++) {
            total += ((Integer) ((Hashtable) scoreList.elementAt(i)).get("score")).intValue();
        }

        return total;
    }

    /**
     * Counts suit tiles (kind 3 or less) by group index 0 to 26; honors are left out.
     */
    private static int[] countByGroup(ItemList tiles) {
        int[] counts;
        int i;
        Tile listTile;

        counts = new int[27];
        for (i = 0; i < tiles.size(); i++) {
            listTile = (Tile) tiles.elementAt(i);
            if (listTile.kind <= 3) {
                counts[listTile.group]++;
            }
        }

        return counts;
    }

    /**
     * Adds 3 for each wind representative, because each entry stands for a whole set.
     */
    private static int countWindPungTiles(ItemList tiles) {
        int value;
        int i;
        Tile listTile;

        value = 0;
        for (i = 0; i < tiles.size(); i++) {
            listTile = (Tile) tiles.elementAt(i);
            if (listTile.kind != 4 || listTile.rank >= 5) {
                continue;
            }
            value += 3;
        }

        return value;
    }

    /**
     * Adds 3 for each dragon representative (honor rank 5 or above), matching countWindPungTiles
     * for dragons.
     */
    private static int countDragonPungTiles(ItemList tiles) {
        int value;
        int i;
        Tile listTile;

        value = 0;
        for (i = 0; i < tiles.size(); i++) {
            listTile = (Tile) tiles.elementAt(i);
            if (listTile.kind != 4 || listTile.rank < 5) {
                continue;
            }
            value += 3;
        }

        return value;
    }
}
