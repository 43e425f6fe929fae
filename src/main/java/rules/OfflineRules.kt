package rules

import app.robots.Board
import app.robots.BoardFactory
import app.robots.BoardLayout
import app.robots.BoardMap
import app.robots.GameState
import app.robots.Move
import app.robots.PowerMode
import app.robots.QuadChoice
import kotlin.random.Random

/** Dealing, replaying and save parsing of the offline game. */
object OfflineRules {

    /**
     * Deals a new game: a random layout of [map] (STANDARD when none is given), 4 robots (5 with
     * [silver]) on free cells, a shuffled deck and its first target, round 1.
     */
    fun create(rng: Random, silver: Boolean, map: BoardMap?, power: PowerMode): GameState {
        val layout = randomLayout(rng, map ?: BoardMap.STANDARD)
        val board = BoardFactory.buildBoard(layout)
        val robots = BoardFactory.pickRandomCells(board, if (silver) 5 else 4, rng)
        val deck = ArrayList(board.targets.indices.shuffled(rng))
        // start is a copy, so moves made on robots leave the round's start as dealt.
        val game = GameState(layout, robots, robots.copyOf(), ArrayList(), deck, -1, 1, false, false, 0, 0, 0, power, 0)
        game.targetIndex = game.pickNext(rng)
        return game
    }

    /** Each quadrant plan once, in random positions, each with a random variant and mirroring. */
    fun randomLayout(rng: Random, map: BoardMap): BoardLayout {
        val quads = (0 until 4).shuffled(rng).map { slot ->
            QuadChoice(slot, rng.nextInt(map.variants()[slot].size), rng.nextBoolean())
        }
        return BoardLayout(ArrayList(quads), map)
    }

    /**
     * Makes [move] on [robots] in place. Returns the used power bits with the move's power added,
     * or -1 when the move is illegal, or its power is used ([usedMask]) or not in [allowedPowers].
     */
    fun replayMove(board: Board, robots: IntArray, move: Move, allowedPowers: Int, usedMask: Int): Int {
        // Power 1 is bit 1 and power 2 is bit 2. Power 0 has no bit, so a plain move always passes
        // this check.
        val bit = if (move.power == 0) 0 else 1 shl (move.power - 1)
        if (bit and (usedMask or allowedPowers.inv()) != 0) return -1
        val to = board.moveRobot(robots, move)
        // This is checked before the write, so a refused move leaves robots unchanged.
        if (to < 0) return -1
        robots[move.robot] = to
        return usedMask or bit
    }

    /** The comma-separated numbers saved under [key]; an empty value gives an empty list. */
    fun parseIntList(kv: Map<String, String>, key: String): List<Int> =
        kv[key]!!.split(',').filter(String::isNotEmpty).map(Integer::parseInt)
}
