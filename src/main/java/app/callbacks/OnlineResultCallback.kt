/*
 * Acts on a single result value chosen by caseIndex. Case 0 toggles the armed power for a
 * quadrant, case 1 selects a robot when moves are allowed, cases 5 and 6 store a nullable message
 * as the screen's pendingError, and every other case shows the value as a long toast.
 */
package app.callbacks

import dev.zalvivex.ricochet.OnlineActivity
import dev.zalvivex.ricochet.R
import android.widget.Toast

class OnlineResultCallback(
    private val activity: OnlineActivity,
    private val caseIndex: Int,
) : Function1<Any?, Unit> {
    override fun invoke(p0: Any?) {
        when (caseIndex) {
            0 -> {
            val quadrant = p0 as Int
            val obj = activity
            val currentGame = obj.getCurrentGame()
            if (currentGame == null || !obj.canPlayMove()) {

            } else if (!currentGame.canUsePower(quadrant)) {
                Toast.makeText(obj, R.string.power_err_none, Toast.LENGTH_SHORT).show()
            } else {
                val board = obj.board
                // Picking the armed quadrant again disarms it to 0. For example, with 2 armed,
                // clicking 2 gives 0 and clicking 3 gives 3.
                board.armedPower = if (board.armedPower == quadrant) 0 else quadrant
                // A negative selected index means no robot is chosen, so the selection is
                // refreshed before the UI.
                if (obj.board.selected < 0) {
                    obj.refreshSelection()
                }
                obj.refreshUi()
            }

            }
            1 -> {
            val robot = p0 as Int
            val obj = activity
            if (obj.canPlayMove()) {
                obj.board.selected = robot
            }

            }
            5, 6 -> {
            val message = p0 as String?
            val a = activity
            a.pendingError = message
            a.refreshUi()
            }
            else -> {
            val str = p0 as String
            Toast.makeText(activity, str, Toast.LENGTH_LONG).show()

            }

        }
    }
}
