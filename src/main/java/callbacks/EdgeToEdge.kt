package callbacks

import android.view.Window

/** Lets the window draw behind the system bars; the root view pads itself from the insets. */
object EdgeToEdge {
    fun enable(window: Window) {
        window.setDecorFitsSystemWindows(false)
    }
}
