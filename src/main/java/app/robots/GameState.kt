package app.robots

import kotlin.math.abs
import kotlin.random.Random

class GameState(
    val layout: BoardLayout,
    val robots: IntArray,
    var start: IntArray,
    val history: ArrayList<HistoryEntry>,
    val deck: ArrayList<Int>,
    var targetIndex: Int,
    var round: Int,
    var solved: Boolean,
    var shown: Boolean,
    var statFirst: Int,
    var statSecond: Int,
    var statThird: Int,
    var power: PowerMode,
    val seed: Int,
) {
    val board: Board = BoardFactory.buildBoard(layout)
    val layoutCode: String = layout.toCode()

    /**
     * Depends on round, so the available powers change every round.
     */
    fun hashedPower(): Int = power.pick(Lookups.hashLayout(seed, round, layoutCode))

    val target: Target? get() = targetIndex.takeIf { it >= 0 }?.let { board.targets[it] }

    /**
     * Power n sets bit n-1; power 0 is a plain move and sets nothing.
     */
    fun usedBits(): Int = history.fold(0) { acc, h -> acc or (if (h.power == 0) 0 else 1 shl (h.power - 1)) }

    /**
     * A channel is open only if the round grants it and it has not yet been used in this history.
     */
    fun canUsePower(channel: Int): Boolean =
        channel != 0 && (hashedPower() and usedBits().inv() and (1 shl (channel - 1))) != 0

    val isUnplaced: Boolean get() = targetIndex < 0

    /** MainActivity's call form of [isUnplaced]. */
    @JvmName("isUnplacedNow")
    fun isUnplaced(): Boolean = isUnplaced

    /** The three stats under the names of the game-over dialog. */
    val roundsPlayed: Int get() = statFirst
    val roundsWithinBid: Int get() = statSecond
    val totalMoves: Int get() = statThird

    fun applyMove(m: Move): MoveOutcome? {
        val (robot, dir, channel) = m
        // Null means the move was refused and no state changed.
        if (solved || isUnplaced || (channel != 0 && !canUsePower(channel))) return null
        val to = board.moveRobot(robots, m)
        if (to < 0) return null
        var boostFrom = -1
        var boostTo = -1
        if (channel == 2) {
            // Boost data is computed before robots[robot] is updated, so it uses the pre-move
            // positions.
            boostFrom = board.slideFrom(robots, robot, dir)
            boostTo = board.getBlockedStop(robots, robot, dir)
        }
        val from = robots[robot]
        robots[robot] = to
        history += HistoryEntry(robot, from, to, channel)
        val t = target
        if (t != null && to == t.cell && t.matches(robot)) solved = true
        return MoveOutcome(robot, from, to, solved, channel, boostFrom, boostTo)
    }

    val playedMoves: List<Move>
        get() = history.map { h ->
            Move(h.robot, board.directionBetween(h.from, h.to), h.power,
                if (h.power == 1) abs(h.to % board.size - h.from % board.size) + abs(h.to / board.size - h.from / board.size) else 0)
        }

    fun reset() {
        // Copies into the existing array, since robots is a val shared with callers.
        start.copyInto(robots)
        history.clear()
        solved = false
    }

    fun undo(): HistoryEntry? {
        if (history.isEmpty()) return null
        val h = history.removeAt(history.size - 1)
        robots[h.robot] = h.from
        // Any undo clears solved, even if an earlier position also met the target.
        solved = false
        return h
    }

    /**
     * Ends the round and deals the next target from the deck; the robots stay where they are.
     * A round the player solved (not one whose solution was shown) counts in the stats: played,
     * solved within [bid] moves when a bid is given, and its moves. Returns false when the deck
     * is empty: the game is over and no target is placed.
     */
    fun relocate(rng: Random, bid: Int?): Boolean {
        if (solved && !shown) {
            statFirst += 1
            if (bid != null && history.size <= bid) statSecond += 1
            statThird += history.size
        }
        start = robots.copyOf()
        history.clear()
        solved = false
        shown = false
        round += 1
        if (deck.isEmpty()) {
            targetIndex = -1
            return false
        }
        targetIndex = pickNext(rng)
        return true
    }

    fun pickNext(rng: Random): Int {
        // Skips targets already occupied by their matching robot; falls back to index 0 if all
        // are.
        val index = deck.indices.firstOrNull { i ->
            val t = board.targets[deck[i]]
            !robots.indices.any { j -> robots[j] == t.cell && t.matches(j) }
        } ?: 0
        val next = deck.removeAt(index)
        // Reshuffles only when a skip happened, so the deck order is otherwise kept.
        if (index > 0 && deck.size > 1) deck.shuffle(rng)
        return next
    }

    fun toSaveString(): String = buildString {
        // Key order is fixed; the hist entries are semicolon-separated and the fields are
        // colon-separated, a zero power left out.
        appendLine("v=1")
        appendLine("layout=${layout.toCode()}")
        appendLine("robots=${robots.joinToString(",")}")
        appendLine("start=${start.joinToString(",")}")
        appendLine("hist=${history.joinToString(";") { "${it.robot}:${it.from}:${it.to}" + if (it.power == 0) "" else ":${it.power}" }}")
        appendLine("deck=${deck.joinToString(",")}")
        appendLine("target=$targetIndex")
        appendLine("round=$round")
        appendLine("solved=${if (solved) 1 else 0}")
        appendLine("shown=${if (shown) 1 else 0}")
        appendLine("stats=$statFirst,$statSecond,$statThird")
        appendLine("power=${power.id}")
    }
}
