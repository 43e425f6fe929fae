package app.callbacks

import android.widget.Toast
import dev.zalvivex.ricochet.MainActivity
import dev.zalvivex.ricochet.R

/**
 * Pick action of the robot and power buttons: kind 0 treats index as a robot, any other kind as a
 * power.
 */
class PickHandler(val activity: MainActivity, val kind: Int) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        when (kind) {
            // Kind 0 selects a robot; any other kind arms or disarms that power.
            0 -> if (!activity.inputLocked) activity.board.selected = index
            else -> {
                // While input is locked a power pick changes nothing and shows no toast.
                if (activity.inputLocked) return
                // Powers can't be armed once the round is solved or before it is placed.
                if (activity.game.solved || activity.game.isUnplaced) return
                // A power this round can't use shows a toast and leaves the armed power as it was.
                if (!activity.game.canUsePower(index)) { Toast.makeText(activity, R.string.power_err_none, Toast.LENGTH_SHORT).show(); return }
                // Choosing the armed power again disarms it.
                activity.board.armedPower = if (activity.board.armedPower == index) 0 else index
                // With no robot selected, a selection is refreshed so the armed power has a
                // target.
                if (activity.board.selected < 0) activity.updateSelection()
                activity.updateUi()
            }
        }
    }
}
