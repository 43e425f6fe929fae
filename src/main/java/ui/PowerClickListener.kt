package ui

import android.view.View
import app.tasks.PowerButtonsHolder

/** Power button click: index 0 is the stop button (power 1), index 1 the jump button (power 2). */
class PowerClickListener(private val holder: PowerButtonsHolder, private val index: Int) : View.OnClickListener {
    /**
     * Only the Function type is checked here. index + 1 turns button 0 into power 1.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onClick(view: View?) {
        (holder.listener as (Int) -> Unit)(index + 1)
    }
}
