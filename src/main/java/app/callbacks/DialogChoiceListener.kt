package app.callbacks

import android.content.DialogInterface
import android.widget.EditText
import app.online.OnlineGameManager
import app.robots.BoardMap
import app.robots.PowerMode
import app.support.ValueReceiver
import dev.zalvivex.ricochet.MainActivity
import dev.zalvivex.ricochet.OnlineActivity
import dev.zalvivex.ricochet.R

/**
 * @param kind which action this listener performs
 *   0 = power mode pick, 1 = map pick, 2 = number entry for the online player limit,
 *   any other value hands the pending value to its receiver
 * @param items captured dialog list, the edit field (kind 2) or the receiver
 * @param host the calling activity, or the pending choice for the last kind
 */
class DialogChoiceListener(
    private val kind: Int,
    private val items: Any,
    private val host: Any
) : DialogInterface.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                // Picking a different power mode restarts the puzzle with it.
                val powers = items as List<PowerMode>
                val act = host as MainActivity
                dialog.dismiss()
                val v = powers[which]
                // Choosing the mode already in use does nothing, not even a restart.
                if (v != act.game.power) {
                    act.getPrefs().edit().putString("power", v.key).apply()
                    // Input is unlocked and any move in progress is cancelled before the reset, so
                    // nothing half-done survives into the new puzzle.
                    act.unlockInput()
                    act.board.cancelMove()
                    act.game.power = v
                    act.game.reset()
                    // Clears any power that was armed on the old board.
                    act.board.armedPower = 0
                    act.clearHints()
                    act.startSolve()
                    act.updateUi()
                }
            }

            1 -> {
                val act = host as MainActivity
                val maps = items as List<BoardMap>
                dialog.dismiss()
                val map = maps[which]
                // Choosing the current map does nothing; any other map first asks for
                // confirmation.
                if (map != act.game.layout.map) {
                    act.showConfirm(R.string.confirm_map, DispatchAction(0, act, map))
                }
            }

            2 -> {
                val act = host as OnlineActivity
                val field = items as EditText
                // Input that is not a number is ignored and the dialog places no bid.
                val limit = field.text.toString().toIntOrNull()
                if (limit != null) {
                    // Clamped to 1 to 30, e.g. 0 becomes 1 and 50 becomes 30.
                    OnlineGameManager.bidCount = limit.coerceIn(1, 30)
                    act.placeBid()
                }
            }

            else -> (items as ValueReceiver).receive((host as PendingChoice).value)
        }
    }
}
