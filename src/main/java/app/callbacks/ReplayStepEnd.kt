package app.callbacks

import app.robots.Move
import dev.zalvivex.ricochet.MainActivity

/** End of one animated step of the solution replay: the next step follows after a short pause. */
class ReplayStepEnd(
    private val activity: MainActivity,
    private val moves: ArrayList<Move>,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        val next = DeferredRunnable(activity, moves, index + 1)
        activity.animationRunnable = next
        // Waits 450 ms before the next step; DeferredRunnable receives the following index.
        activity.handler.postDelayed(next, 450)
    }
}
