/*
 * Runnable that carries one deferred step to the UI thread: applying a solver result, replaying
 * one move of a solution, or playing the next move on the online screen. The meaning of index and
 * payload depends on kind.
 */
package app.callbacks

import android.app.Activity
import app.robots.Move
import app.state.GameLoadState
import dev.zalvivex.ricochet.MainActivity
import dev.zalvivex.ricochet.OnlineActivity

/** Step posted back to the UI thread; [kind] selects which step runs. */
class DeferredRunnable(
    val activity: Activity,
    val index: Int,
    val payload: Any?,
    val kind: Int
) : Runnable {
    /**
     * Builds a replay step (kind 1): the payload is the move list and index is the move to play.
     */
    constructor(act: MainActivity, moves: ArrayList<Move>, idx: Int) : this(act, idx, moves, 1)
    override fun run() {
        when (kind) {
            0 -> {
                // For kind 0, index holds the token of the solver run that produced the result.
                val act = activity as MainActivity; val r = payload as GameLoadState
                // Drop results of a solver run that has been superseded.
                if (act.solveToken.get() != index) return
                act.solveState = r
                if (act.hintComputing && act.solutionPath == null) { act.hintComputing = false; act.advanceHint() }
                act.updateUi()
            }
            1 -> {
                val act = activity as MainActivity; @Suppress("UNCHECKED_CAST") val moves = payload as ArrayList<Move>
                // The replay stops once input has been unlocked elsewhere, for example by the
                // reset or next-target controls.
                if (!act.inputLocked) return
                // Past the last move, the replay ends and input is released.
                if (index >= moves.size) { act.unlockInput(); act.updateUi() }
                else {
                    val m = moves[index]; val r = act.game.applyMove(m)
                    // A null result from applyMove ends the replay early and releases input;
                    // otherwise the move's robot is selected and its animation handed to
                    // ReplayStepEnd.
                    if (r == null) { act.unlockInput(); act.updateUi() }
                    else { act.board.selected = m.robot; act.updateUi(); act.board.startMoveFrom(r, ReplayStepEnd(act, moves, index)) }
                }
            }
            else -> {
                // Any other kind expects an OnlineActivity and a payload pairing a string with a
                // move list.
                val act = activity as OnlineActivity; @Suppress("UNCHECKED_CAST") val signed = payload as kotlin.Pair<String, List<Move>>
                act.playNextMove(index, signed.component1(), signed.component2(), 0)
            }
        }
    }
}
