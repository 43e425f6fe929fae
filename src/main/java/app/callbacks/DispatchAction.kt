/*
 * Runs one of two deferred actions picked by caseIndex, and target and payload swap roles between
 * the cases. Case 0 stores the chosen map's id under "map" in the preferences, then starts a new
 * local game on that map. Every other index reads target as a move outcome and payload as the
 * online activity, and refreshes the UI.
 */
package app.callbacks

import android.os.Build
import android.view.HapticFeedbackConstants
import app.robots.BoardMap
import app.robots.MoveOutcome
import dev.zalvivex.ricochet.MainActivity
import dev.zalvivex.ricochet.OnlineActivity

class DispatchAction(
    private val caseIndex: Int,
    private val target: Any,
    private val payload: Any,
) : () -> Unit {
    override fun invoke() {
        when (caseIndex) {
            0 -> {
            val map = payload as BoardMap
            val activity = target as MainActivity
            activity.getPrefs().edit().putString("map", map.id).apply()
            activity.newGame(map = map)
            }
            else -> {
            val e = target as MoveOutcome
            val activity = payload as OnlineActivity
            if (e.solved) {
                // CONFIRM feedback exists only from API 30, so older devices fall back to
                // VIRTUAL_KEY; feedback is given only on a solve.
                activity.board.performHapticFeedback(if (Build.VERSION.SDK_INT >= 30) HapticFeedbackConstants.CONFIRM else HapticFeedbackConstants.VIRTUAL_KEY)
            }
            activity.refreshUi()
            }
        }
    }
}
