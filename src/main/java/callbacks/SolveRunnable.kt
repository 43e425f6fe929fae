package callbacks

import android.os.SystemClock
import app.callbacks.DeferredRunnable
import app.callbacks.HintResultRunnable
import app.graphics.Dispatcher
import app.robots.Target
import dev.zalvivex.ricochet.MainActivity

/**
 * Solves on the solver thread until [deadline] (elapsedRealtime) or an interrupt, then hands the
 * result to the UI thread: kind 1 as the round's solve (DeferredRunnable kind 0), kind 0 as a
 * hint solve from [positions] (HintResultRunnable). [epoch] lets the receiver drop a stale result.
 */
class SolveRunnable(
    private val dispatcher: Dispatcher,
    private val positions: IntArray,
    private val goal: Target,
    private val flags: Int,
    private val activity: MainActivity,
    private val epoch: Int,
    private val deadline: Long,
    private val kind: Int,
) : Runnable {
    override fun run() {
        val result = dispatcher.solve(positions, goal, flags) {
            SystemClock.elapsedRealtime() > deadline || Thread.currentThread().isInterrupted
        }
        activity.runOnUiThread(
            if (kind == 0) HintResultRunnable(activity, epoch, positions, result)
            else DeferredRunnable(activity, epoch, result, 0)
        )
    }
}
