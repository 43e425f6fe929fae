package app.callbacks

import android.view.View

/** The silver robot checkbox of the settings panel: saves its new state. */
class SilverToggleListener(val panel: SettingsPanel, kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // isChecked is read on click, after the checkbox has already toggled.
        panel.saveRoomSettings(BooleanStateUpdater(panel.silverCheck.isChecked))
    }
}
