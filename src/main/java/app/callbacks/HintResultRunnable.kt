package app.callbacks

import app.robots.GameLoadState
import app.robots.Solved
import dev.zalvivex.ricochet.MainActivity

/** Hands a finished hint search back to MainActivity if it still matches the board. */
class HintResultRunnable(
    private val activity: MainActivity,
    private val requestId: Int,
    private val robots: IntArray,
    private val result: GameLoadState
) : Runnable {

    override fun run() {
        // Drop the result if the board moved on while this was solving.
        if (activity.hintToken.get() != requestId) return
        // The robot positions must also equal the snapshot taken when the search began.
        if (!(activity.game.robots contentEquals robots)) return
        // Cleared only once both checks pass; a dropped result leaves hintComputing untouched.
        activity.hintComputing = false
        val state = result
        // Anything other than Solved marks hints unavailable.
        if (state is Solved) {
            // The path is stored first so advanceHint works from this search's moves.
            activity.solutionPath = state.moves
            activity.advanceHint()
        } else {
            activity.hintUnavailable = true
            activity.updateUi()
        }
    }
}
