/*
 * Builds three fixed tables of Route values when the class loads, each a list of four groups
 * holding two Routes. The first two tables are generated from small coordinate pools by
 * buildMoves, which pairs a cell list with a step list and gives each resulting Move a label from
 * a shared six-entry direction cycle. The third table is written out literally. In every table
 * only the last group contains a step whose first number is -1. The static initializer assigns
 * directions first, because both generated tables read it.
 */
package app.robots;

import app.robots.plan.Move;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PlanData {
    /**
     * Six direction labels with repeats; callers index it modulo its size, so any non-negative
     * offset wraps around.
     */
    public static final List directions;
    /**
     * Four groups, one per step pool, each holding the Routes for variants 0 and 1.
     */
    public static final ArrayList firstRoutes;
    /**
     * Four groups, one per round 0 to 3, each holding the Routes for variants 0 and 1.
     */
    public static final ArrayList secondRoutes;
    /**
     * In group g, the k-th move of each Route has step numbers k and (k + g) % 4; for example,
     * group 2 gives (0,2), (1,3), (2,0), (3,1).
     */
    public static final List thirdRoutes;

    // Pairs each step with the cell at the same index and a direction picked by the rotated offset.
    public static ArrayList buildMoves(List cells, List directions, int offset, List steps) {
        ArrayList moves = new ArrayList(CollectionsKt.collectionSizeOrDefault(steps, 10));
        int index = 0;
        Iterator it = steps.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            int nextIndex = index + 1;
            // Guards against the counter wrapping past Integer.MAX_VALUE into a negative index.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            Pair step = (Pair) next;
            int stepFirst = ((Number) step.getFirst()).intValue();
            int stepSecond = ((Number) step.getSecond()).intValue();
            // Cells are read by the same index as steps, so cells needs at least steps.size()
            // entries; extra cells are ignored.
            Pair cell = (Pair) cells.get(index);
            int cellFirst = ((Number) cell.getFirst()).intValue();
            int cellSecond = ((Number) cell.getSecond()).intValue();
            // The cell supplies the first two Move numbers and the step the last two; with offset
            // 3, index 0 gets NW and index 1 gets SE.
            moves.add(new Move(cellFirst, cellSecond, (String) directions.get((index + offset) % directions.size()), stepFirst, stepSecond));
            index = nextIndex;
        }
        return moves;
    }

    static {
        directions = CollectionsKt.listOf("NE", "SE", "SW", "NW", "SE", "NE");
        // Four cell pools of three pairs each, picked by (index * 2 + variant) % 4.
        List hopFromPools = CollectionsKt.listOf(
                CollectionsKt.listOf(new Pair<Integer, Integer>(2, 1), new Pair<Integer, Integer>(4, 3), new Pair<Integer, Integer>(1, 4)),
                CollectionsKt.listOf(new Pair<Integer, Integer>(3, 1), new Pair<Integer, Integer>(1, 2), new Pair<Integer, Integer>(3, 4)),
                CollectionsKt.listOf(new Pair<Integer, Integer>(2, 2), new Pair<Integer, Integer>(4, 1), new Pair<Integer, Integer>(1, 4)),
                CollectionsKt.listOf(new Pair<Integer, Integer>(1, 1), new Pair<Integer, Integer>(3, 3), new Pair<Integer, Integer>(4, 1)));
        // Four pairs that become the two leading numbers of each first-table Route, picked by
        // (variant * 2 + index) % 4.
        List second = CollectionsKt.listOf(new Pair<Integer, Integer>(2, 3), new Pair<Integer, Integer>(3, 2), new Pair<Integer, Integer>(4, 1), new Pair<Integer, Integer>(1, 4));
        // One step list per first-table group; the longest has three steps, matching the three
        // cells in each hop pool, so buildMoves never runs out of cells.
        List stepPools = CollectionsKt.listOf((Object[])new List[]{CollectionsKt.listOf(new Pair<Integer, Integer>(0, 0), new Pair<Integer, Integer>(1, 1)), CollectionsKt.listOf(new Pair<Integer, Integer>(2, 2), new Pair<Integer, Integer>(3, 3)), CollectionsKt.listOf(new Pair<Integer, Integer>(0, 2), new Pair<Integer, Integer>(3, 1)), CollectionsKt.listOf(new Pair<Integer, Integer>(1, 3), new Pair<Integer, Integer>(2, 0), new Pair<Integer, Integer>(-1, 4))});
        ArrayList routesByPool = new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable)stepPools, 10));
        int index = 0;
        for (Object element : stepPools) {
            int nextIndex = index + 1;
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            List steps = (List)element;
            IntProgression variants = new IntRange(0, 1);
            ArrayList routes = new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable)variants, 10));
            Iterator variantIterator = variants.iterator();
            while (true) {
                IntIterator progress = (IntIterator) variantIterator;
                if (!progress.hasNext()) {
                    break;
                }
                int variant = progress.nextInt();
                Pair pair = (Pair)second.get(((variant * 2 + index) % second.size()));
                // Worked case for index 2 and variant 1: the pair is (2,3), the hop pool is 1 and
                // the offset is 3, giving Move(3,1,NW,0,2) and Move(1,2,SE,3,1).
                routes.add(new Route(((Number) pair.getFirst()).intValue(), ((Number) pair.getSecond()).intValue(), PlanData.buildMoves((List)hopFromPools.get(((index * 2 + variant) % hopFromPools.size())), directions, index + variant, steps)));
            }
            routesByPool.add(routes);
            index = nextIndex;
        }
        firstRoutes = routesByPool;
        // Pairs of two-number lists that become the leading arguments of each second-table Route,
        // picked by (variant * 2 + round) % 4.
        List step4Tails = CollectionsKt.listOf((Object[])new Pair[]{new Pair<List<Integer>, List<Integer>>(CollectionsKt.listOf(3, 6), CollectionsKt.listOf(4, 7)), new Pair<List<Integer>, List<Integer>>(CollectionsKt.listOf(2, 7), CollectionsKt.listOf(3, 6)), new Pair<List<Integer>, List<Integer>>(CollectionsKt.listOf(4, 8), CollectionsKt.listOf(2, 6)), new Pair<List<Integer>, List<Integer>>(CollectionsKt.listOf(2, 6), CollectionsKt.listOf(5, 8))});
        // Four pools of six cells each; six is the most steps a round produces: four legs, one
        // hop, and the extra step in round 3.
        List buildPools = CollectionsKt.listOf(
                CollectionsKt.listOf(new Pair<Integer, Integer>(2, 1), new Pair<Integer, Integer>(6, 2), new Pair<Integer, Integer>(1, 5), new Pair<Integer, Integer>(4, 4), new Pair<Integer, Integer>(7, 6), new Pair<Integer, Integer>(3, 7)),
                CollectionsKt.listOf(new Pair<Integer, Integer>(5, 1), new Pair<Integer, Integer>(1, 2), new Pair<Integer, Integer>(8, 3), new Pair<Integer, Integer>(3, 4), new Pair<Integer, Integer>(6, 6), new Pair<Integer, Integer>(2, 7)),
                CollectionsKt.listOf(new Pair<Integer, Integer>(3, 2), new Pair<Integer, Integer>(7, 1), new Pair<Integer, Integer>(1, 4), new Pair<Integer, Integer>(5, 5), new Pair<Integer, Integer>(8, 7), new Pair<Integer, Integer>(2, 8)),
                CollectionsKt.listOf(new Pair<Integer, Integer>(4, 1), new Pair<Integer, Integer>(1, 3), new Pair<Integer, Integer>(7, 3), new Pair<Integer, Integer>(4, 5), new Pair<Integer, Integer>(1, 7), new Pair<Integer, Integer>(6, 8)));
        // Read with a modulo-5 index, so the values wrap: index 4 holds 5, and index 5 returns to
        // 0.
        int[] powers = new int[]{0, 1, 2, 3, 5};
        IntProgression rounds = new IntRange(0, 3);
        ArrayList routesByRound = new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable)rounds, 10));
        Iterator roundIterator = rounds.iterator();
        while (true) {
            IntIterator roundProgress = (IntIterator) roundIterator;
            if (!roundProgress.hasNext()) {
                break;
            }
            int round = roundProgress.nextInt();
            IntProgression legs = new IntRange(0, 3);
            ArrayList legSteps = new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable)legs, 10));
            Iterator legIterator = legs.iterator();
            while (true) {
                IntIterator legProgress = (IntIterator) legIterator;
                if (!legProgress.hasNext()) {
                    break;
                }
                int leg = legProgress.nextInt();
                // Leg k gets powers[(k + round) % 5]; round 1 gives (0,1), (1,2), (2,3), (3,5).
                legSteps.add(new Pair<Integer, Integer>(leg, powers[(leg + round) % 5]));
            }
            // The hop continues the same rotation one slot back: round 1 reads powers[0] = 0, and
            // round 3 reads powers[2] = 2.
            Pair hopFrom = new Pair<Integer, Integer>(round, powers[(round + 4) % 5]);
            ArrayList withHop = new ArrayList(legSteps.size() + 1);
            withHop.addAll(legSteps);
            withHop.add(hopFrom);
            List direct;
            // Only the last round appends the (-1, 4) step, making six steps instead of five.
            if (round == 3) {
                direct = CollectionsKt.listOf(new Pair<Integer, Integer>(-1, 4));
            } else {
                direct = CollectionsKt.emptyList();
            }
            List allSteps = CollectionsKt.plus(withHop, direct);
            IntProgression variants = new IntRange(0, 1);
            ArrayList routes = new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable)variants, 10));
            Iterator variantIterator = variants.iterator();
            while (true) {
                IntIterator variantProgress = (IntIterator) variantIterator;
                if (!variantProgress.hasNext()) {
                    break;
                }
                int variant = variantProgress.nextInt();
                // The offset runs from 0 to 7 and selects the pool modulo 4 and the starting
                // direction modulo 6; round 2 variant 1 gives pool 1 and starting label NE.
                int offset = round * 2 + variant;
                List cells = (List)buildPools.get(offset % buildPools.size());
                // The last two rounds use each pool with its pairs swapped.
                if (round >= 2) {
                    // The swapped pairs go into a new list, so the shared pool keeps its order for
                    // rounds 0 and 1.
                    ArrayList swapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(cells, 10));
                    for (Object cellElement : cells) {
                        Pair cell = (Pair) cellElement;
                        int cellFirst = ((Number) cell.getFirst()).intValue();
                        swapped.add(new Pair<Integer, Integer>(((Number) cell.getSecond()).intValue(), cellFirst));
                    }
                    cells = swapped;
                }
                // Round 2 variant 1 reads index (2 + 2) % 4 = 0, which gives the lists 3,6 and
                // 4,7.
                Pair pair = (Pair)step4Tails.get(((variant * 2 + round) % step4Tails.size()));
                routes.add(new Route((List)pair.getFirst(), (List)pair.getSecond(), PlanData.buildMoves(cells, directions, offset, allSteps)));
            }
            routesByRound.add(routes);
        }
        secondRoutes = routesByRound;
        // A literal table in the same four-by-two shape; its last group adds a fifth move with
        // step (-1, 4), like the extra step in round 3 above.
        thirdRoutes = CollectionsKt.listOf(
                CollectionsKt.listOf(
                        new Route(3, 5, CollectionsKt.listOf(new Move(1, 2, "SE", 0, 0), new Move(6, 1, "NW", 1, 1), new Move(4, 5, "NE", 2, 2), new Move(2, 6, "NW", 3, 3))),
                        new Route(5, 3, CollectionsKt.listOf(new Move(2, 4, "NW", 0, 0), new Move(5, 2, "SE", 1, 1), new Move(1, 6, "NE", 2, 2), new Move(6, 5, "SW", 3, 3)))),
                CollectionsKt.listOf(
                        new Route(2, 6, CollectionsKt.listOf(new Move(5, 1, "SW", 0, 1), new Move(1, 3, "NE", 1, 2), new Move(6, 4, "NW", 2, 3), new Move(3, 6, "SE", 3, 0))),
                        new Route(4, 4, CollectionsKt.listOf(new Move(2, 1, "SE", 0, 1), new Move(6, 3, "SW", 1, 2), new Move(3, 5, "NW", 2, 3), new Move(1, 6, "NE", 3, 0)))),
                CollectionsKt.listOf(
                        new Route(5, 2, CollectionsKt.listOf(new Move(3, 2, "NE", 0, 2), new Move(6, 6, "NW", 1, 3), new Move(1, 5, "SE", 2, 0), new Move(5, 4, "SW", 3, 1))),
                        new Route(3, 6, CollectionsKt.listOf(new Move(6, 2, "SE", 0, 2), new Move(1, 4, "SW", 1, 3), new Move(4, 6, "NE", 2, 0), new Move(2, 1, "NW", 3, 1)))),
                CollectionsKt.listOf(
                        new Route(4, 3, CollectionsKt.listOf(new Move(1, 1, "SE", 0, 3), new Move(6, 2, "NE", 1, 0), new Move(2, 5, "NW", 2, 1), new Move(5, 6, "SW", 3, 2), new Move(4, 3, "SE", -1, 4))),
                        new Route(2, 5, CollectionsKt.listOf(new Move(5, 3, "NW", 0, 3), new Move(2, 2, "SE", 1, 0), new Move(6, 6, "SW", 2, 1), new Move(1, 4, "NE", 3, 2), new Move(3, 6, "NE", -1, 4)))));
    }
}
