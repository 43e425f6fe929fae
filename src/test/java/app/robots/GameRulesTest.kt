/*
 * Tests the offline game rules: dealing each map, sliding moves, the two powers and their
 * once-a-round limit, the solver's optimum and its no-solution result, and how relocate advances
 * rounds through the deck. Games come either from OfflineRules.create with a seeded Random, so
 * every deal repeats, or from framedBoard, a hand-laid board. Cells are numbered row * size +
 * column. Sides and directions are 0 north, 1 east, 2 south and 3 west. As these tests use Move,
 * the third field picks the power and the fourth is how many cells a power-one move travels.
 */
package app.robots

import app.game.FLAG_ONE
import app.game.FLAG_TWO
import app.graphics.Dispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import rules.OfflineRules
import kotlin.random.Random

class GameRulesTest {

    /** A board of [size] with only its frame and the given (cell, side) walls. */
    private fun framedBoard(size: Int, target: Target, vararg walls: Pair<Int, Int>): Board {
        // One wall entry per cell, so a size of 8 gives 64 entries.
        val w = IntArray(size * size)
        // Lays the frame: row 0 gets north walls, the last row south, column 0 west and the last
        // column east. With a size of 8 and i = 2, this marks cell 2 north, 58 south, 16 west and
        // 23 east.
        for (i in 0 until size) {
            BoardFactory.markWall(w, size, i, 0)
            BoardFactory.markWall(w, size, (size - 1) * size + i, 2)
            BoardFactory.markWall(w, size, i * size, 3)
            BoardFactory.markWall(w, size, i * size + size - 1, 1)
        }
        // Each extra wall is a (cell, side) pair. For example, 11 to 1 puts a wall on the east
        // side of cell 11, which is (3,1) on an 8-wide board.
        for ((cell, dir) in walls) BoardFactory.markWall(w, size, cell, dir)
        // The only target is the one given, so solve's board.targets[0] is always it.
        return Board(size, w, arrayListOf(target))
    }

    /**
     * The flags choose which powers the solver may use. FLAG_ONE allows stopping short and
     * FLAG_TWO allows jumping a wall, as solverFindsTheOptimum shows.
     */
    private fun solve(board: Board, robots: IntArray, flags: Int) =
        Dispatcher(board).solve(robots, board.targets[0], flags) { false }

    @Test
    fun dealsEachMapWithItsSizeTargetsAndRobots() {
        // Each entry pairs a map with its side length and its number of distinct target cells.
        for ((map, side, count) in listOf(Triple(BoardMap.SMALL, 12, 9), Triple(BoardMap.STANDARD, 16, 17), Triple(BoardMap.LARGE, 20, 21))) {
            for (seed in 1..4) {
                val game = OfflineRules.create(Random(seed), seed % 2 == 0, map, PowerMode.OFF)
                val board = game.board
                assertEquals(side, board.size)
                // The cells go through a set, so two targets on one cell would fail the count.
                assertEquals(count, board.targets.map { it.cell }.toSet().size)
                // Distinct cells in a set also prove that no two robots share a cell.
                assertEquals(if (seed % 2 == 0) 5 else 4, game.robots.toSet().size)
                for (cell in game.robots) {
                    assertFalse(board.isCentre(cell))
                    assertNull(board.targetsByCell[cell])
                }
                // Each target sits in the corner of its two walls, whatever the quadrant's turn.
                for (t in board.targets) {
                    // Sides d and (d + 1) % 4 are always adjacent, for example 3 and 0 (west and
                    // north), so any match is a corner.
                    assertTrue(t.toString(), (0..3).any { board.hasWall(t.cell, it) && board.hasWall(t.cell, (it + 1) % 4) })
                }
                // The centre block is walled off on its outer sides.
                val tl = board.centre * side + board.centre
                assertTrue(board.hasWall(tl, 0) && board.hasWall(tl, 3) && board.hasWall(tl + 1, 1) && board.hasWall(tl + side + 1, 2))
                assertNotNull(game.target)
                // One target is dealt as the current one, so the deck holds the rest.
                assertEquals(count - 1, game.deck.size)
                assertEquals(1, game.round)
            }
        }
    }

    @Test
    fun aMoveSlidesToTheWallOrTheNextRobot() {
        // 8x8, a wall east of (3,1); robots at (0,1), (0,5), (5,5).
        val board = framedBoard(8, Target(0, 0, 63), 11 to 1)
        // Cell 8 is (0,1), 40 is (0,5) and 45 is (5,5).
        val robots = intArrayOf(8, 40, 45)
        // Robot 0 slides east from cell 8 and stops at 11 because of the wall on 11's east side.
        assertEquals(11, board.moveRobot(robots, Move(0, 1, 0, 0)))
        // Robot 1 slides east from 40 and stops at 44, one cell short of robot 2 at 45.
        assertEquals(44, board.moveRobot(robots, Move(1, 1, 0, 0)))
        // Robot 2 slides north up column 5 through 37, 29, 21 and 13, and stops at 5 against the
        // frame.
        assertEquals(5, board.moveRobot(robots, Move(2, 0, 0, 0)))
        // Against the frame nothing moves, so the move is refused.
        assertEquals(-1, board.moveRobot(robots, Move(0, 3, 0, 0)))
    }

    @Test
    fun powerOneStopsShortOnceARoundAndOnlyWhenGranted() {
        val game = OfflineRules.create(Random(3), false, BoardMap.STANDARD, PowerMode.ALL)
        val board = game.board
        // Picks the first robot and direction that can slide at least 3 cells, so a one-cell stop
        // is clearly short of the full slide.
        val (robot, dir) = game.robots.indices.flatMap { r -> (0..3).map { r to it } }
            .first { (r, d) -> board.distance(game.robots, r, d) >= 3 }
        val from = game.robots[robot]
        val full = board.distance(game.robots, robot, dir)
        // Asking power one to travel the full distance is not stopping short, so the move is
        // refused.
        assertNull(game.applyMove(Move(robot, dir, 1, full)))
        game.power = PowerMode.OFF
        // With powers off, the same short move is refused.
        assertNull(game.applyMove(Move(robot, dir, 1, 1)))
        game.power = PowerMode.ALL
        val outcome = game.applyMove(Move(robot, dir, 1, 1))!!
        assertEquals(from + board.getStep(dir), outcome.to)
        assertEquals(HistoryEntry(robot, from, outcome.to, 1), game.history.single())
        assertFalse(game.canUsePower(1))
        assertNull(game.applyMove(Move(robot, dir, 1, 1)))
        // The next round grants it again.
        assertTrue(game.relocate(Random(1), null))
        assertTrue(game.canUsePower(1))
    }

    @Test
    fun powerTwoJumpsAWallOnceARound() {
        val game = OfflineRules.create(Random(4), false, BoardMap.STANDARD, PowerMode.ALL)
        val board = game.board
        val robots = game.robots
        val (robot, dir) = robots.indices.flatMap { r -> (0..3).map { r to it } }
            .first { (r, d) -> board.getBlockedStop(robots, r, d) >= 0 }
        // The wall stop is where a plain slide ends. landing is the cell past the wall, and end is
        // where the slide continues to from there.
        val wall = board.slideFrom(robots, robot, dir)
        val landing = board.getBlockedStop(robots, robot, dir)
        val end = board.slide(robots, robot, landing, dir)
        val outcome = game.applyMove(Move(robot, dir, 2, 0))!!
        // The hop starts at the wall stop and lands behind the wall, then the slide goes on.
        assertEquals(listOf(wall, landing, end), listOf(outcome.hopFrom, outcome.hopTo, outcome.to))
        assertEquals(end, robots[robot])
        assertFalse(game.canUsePower(2))
        assertTrue(game.canUsePower(1))
        // Once power two is spent, a jump is refused in every direction.
        assertTrue((0..3).none { game.applyMove(Move(robot, it, 2, 0)) != null })
    }

    @Test
    fun randomPowersChangeWithTheRound() {
        val game = OfflineRules.create(Random(5), false, BoardMap.STANDARD, PowerMode.RANDOM)
        // Sets round to each of 1 to 40 and collects what hashedPower grants in that round.
        val granted = (1..40).map { game.round = it; game.hashedPower() }
        assertEquals(setOf(0, 1, 2, 3), granted.toSet())
        // List index 0 belongs to round 1, hence the + 1.
        game.round = granted.indexOf(0) + 1
        assertFalse(game.canUsePower(1) || game.canUsePower(2))
    }

    @Test
    fun solverFindsTheOptimum() {
        // Robot 0 at (0,0), target (7,5): right, then down onto robot 1 at (7,6).
        val board = framedBoard(8, Target(0, 0, 47))
        // Robot 0 is at cell 0, robot 1 at 55 (7,6), and the others at 57 and 58. East takes robot
        // 0 to 7 at the frame. South then stops it at 47, just above robot 1.
        val robots = intArrayOf(0, 55, 57, 58)
        assertEquals(Solved(listOf(Move(0, 1, 0, 0), Move(0, 2, 0, 0))), solve(board, robots, 0))
        // The solver must leave the caller's robot array as it was.
        assertTrue(robots.contentEquals(intArrayOf(0, 55, 57, 58)))
        // Stopping short reaches (5,0) in one move.
        val short = framedBoard(8, Target(0, 0, 5))
        // With FLAG_ONE, a single east move stopping after 5 cells lands on cell 5.
        assertEquals(Solved(listOf(Move(0, 1, 1, 5))), solve(short, robots, FLAG_ONE))
        // (5,0) walled west and east: only a jump gets in.
        val walled = framedBoard(8, Target(0, 0, 5), 5 to 3, 5 to 1)
        assertEquals(Solved(listOf(Move(0, 1, 2, 0))), solve(walled, robots, FLAG_TWO))
    }

    @Test
    fun solverReportsNoSolutionForAClosedTarget() {
        val board = framedBoard(8, Target(0, 0, 18), 18 to 0, 18 to 1, 18 to 2, 18 to 3)
        // A target walled on all four sides can never be entered, even with power one, so the
        // result is NoSolution instead of a path.
        assertEquals(NoSolution(20), solve(board, intArrayOf(0, 7, 56, 63), FLAG_ONE))
    }

    @Test
    fun relocateCountsTheRoundAndEndsWithTheDeck() {
        val game = OfflineRules.create(Random(6), false, BoardMap.SMALL, PowerMode.OFF)
        val rng = Random(2)
        val first = game.targetIndex
        // Three history entries make the round count as three moves.
        repeat(3) { game.history += HistoryEntry(0, game.robots[0], game.robots[0], 0) }
        game.solved = true
        // The 3 moves meet the bid of 3. The result is round 2, one round played, one within its
        // bid, and 3 moves in total.
        assertTrue(game.relocate(rng, 3))
        assertEquals(listOf(2, 1, 1, 3), listOf(game.round, game.roundsPlayed, game.roundsWithinBid, game.totalMoves))
        assertTrue(game.history.isEmpty() && !game.solved && game.start.contentEquals(game.robots))
        assertTrue(game.targetIndex != first && game.targetIndex !in game.deck)
        // The SMALL deck starts with 9 targets, holds 8 after the deal, and holds 7 once the
        // second target is drawn.
        assertEquals(7, game.deck.size)
        // A round left unsolved counts nothing; one solved over the bid counts no bid.
        assertTrue(game.relocate(rng, null))
        repeat(4) { game.history += HistoryEntry(0, game.robots[0], game.robots[0], 0) }
        game.solved = true
        // Four moves against a bid of 2. The stats become 2 solved rounds, 1 within its bid, and 3
        // + 4 = 7 moves.
        assertTrue(game.relocate(rng, 2))
        assertEquals(listOf(4, 2, 1, 7), listOf(game.round, game.statFirst, game.statSecond, game.statThird))
        // 9 targets: rounds 4 to 9 still have one, then the game is over.
        repeat(5) { assertTrue(game.relocate(rng, null)) }
        // With the deck empty, relocate returns false, still moves the round on to 10, and leaves
        // no target.
        assertFalse(game.relocate(rng, null))
        assertTrue(game.isUnplaced && game.target == null)
        assertEquals(10, game.round)
    }
}
