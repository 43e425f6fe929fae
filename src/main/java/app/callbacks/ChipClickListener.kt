package app.callbacks

import android.view.View

/** A settings chip: hands its position in the row to the row's pick action. */
class ChipClickListener(val onPick: (Int) -> Unit, val index: Int, kind: Int) : View.OnClickListener {
    /**
     * The clicked view is ignored; only the index fixed at creation is passed on.
     */
    override fun onClick(view: View?) {
        onPick(index)
    }
}
