/*
 * Handles editor actions on the join-code field. Action id 2 submits the field's current text
 * through the activity and consumes the event; any other id returns false, so the event is left
 * unhandled.
 */
package app.callbacks

import android.view.KeyEvent
import android.widget.TextView
import dev.zalvivex.ricochet.OnlineActivity

class CodeEditorActionListener(
    private val activity: OnlineActivity,
) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, i: Int, event: KeyEvent?): Boolean {
        if (i == 2) {
            activity.submitJoinCode(activity.codeInput.text.toString())
        }
        return if (i == 2) {
            true
        } else {
            false
        }
    }
}
