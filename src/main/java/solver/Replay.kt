package solver

import app.robots.Board
import app.robots.Move
import app.robots.Target
import rules.OfflineRules

/**
 * Plays [move] on [robots] when its power (power n is bit n-1) is granted by [rules] and not yet in [used].
 * Returns the used bits after the move, or -1 when the move is refused (then [robots] is unchanged).
 */
fun applyMove(board: Board, robots: IntArray, move: Move, rules: Int, used: Int): Int =
    OfflineRules.replayMove(board, robots, move, rules, used)

/** The robots after [moves] from [start], or null unless the last move, and only it, brings a matching robot onto [target]. */
fun replay(board: Board, start: IntArray, target: Target, moves: List<*>, rules: Int): IntArray? {
    // Works on a copy, so start is never changed.
    val robots = start.copyOf()
    var used = 0
    for ((index, m) in moves.withIndex()) {
        val move = m as Move
        used = applyMove(board, robots, move, rules, used)
        if (used < 0) return null
        // A match before the last move returns null at once, because moves after the solution make
        // the whole list invalid.
        if (robots[move.robot] == target.cell && target.matches(move.robot)) return robots.takeIf { index == moves.lastIndex }
    }
    return null
}

/** Replays an already judged solution for the target on [cell] (each power at most once). */
fun applyMoves(board: Board, robots: IntArray, color: Int, moves: List<Move>, cell: Int): IntArray? =
    replay(board, robots, board.targetsByCell[cell] ?: Target(color, 0, cell), moves, 3)

/** The first target of [deck] not already covered by a matching robot, and the deck without it; null when none is left. */
fun drawTarget(board: Board, robots: IntArray, deck: List<Int>): Pair<Int, List<Int>>? {
    val index = deck.indices.firstOrNull { i ->
        val t = board.targets[deck[i]]
        // Skips targets that a matching robot already covers.
        robots.indices.none { r -> robots[r] == t.cell && t.matches(r) }
    } ?: return null
    return deck[index] to deck.filterIndexed { i, _ -> i != index }
}
