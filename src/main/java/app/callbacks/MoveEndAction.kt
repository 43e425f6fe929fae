/*
 * Runs after a local move ends. On a solved outcome it stops any running timer, clears hints and
 * shows a win message for the moved robot, then gives haptic feedback; the UI is refreshed in
 * every case.
 */
package app.callbacks

import android.os.Build
import android.view.HapticFeedbackConstants
import app.robots.MoveOutcome
import app.robots.Move
import dev.zalvivex.ricochet.MainActivity
import dev.zalvivex.ricochet.R

class MoveEndAction(
    private val state: MoveOutcome,
    private val activity: MainActivity,
    private val info: Move,
) : () -> Unit {
    override fun invoke() {
        val b = activity
        if (state.solved) {
            val a = info.robot
            // A timerEnd of 0 means no timer is running; zeroing it and removing the pending tick
            // stops the countdown before the display is updated one last time.
            if (b.timerEnd != 0L) {
                b.timerEnd = 0L
                b.handler.removeCallbacks(b.timerTick)
                b.updateTimer()
            }
            b.clearHints()
            val integer = b.getSolutionLength()
            val i4: Int = if (integer != null) {
                    val game = b.game
                    // Perfect needs no more moves than the solution length and no hints. For a
                    // solution of 5, 5 moves with 0 hints gives 1, while 6 moves or one hint gives
                    // 0. An unknown solution length never counts as perfect.
                    if (game.history.size <= integer && b.hintsUsed == 0) {
                            1
                        } else {
                            0
                        }
                } else {
                    0
                }
            val boardView = b.board
            val string = b.getString(if (i4 != 0) R.string.win_perfect else R.string.win_solved)
            boardView.showMessage(a, string)
            b.board.performHapticFeedback(if (Build.VERSION.SDK_INT >= 30) HapticFeedbackConstants.CONFIRM else HapticFeedbackConstants.VIRTUAL_KEY)
        }
        b.updateUi()
    }
}
