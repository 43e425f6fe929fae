/*
 * Settings updater that sets the timer to the option at the stored index and passes the flag
 * through unchanged.
 */
package app.callbacks

import app.robots.RoomSettings

class IntStateUpdater(val index: Int) : Function2<RoomSettings, Boolean, kotlin.Pair<RoomSettings, Boolean>> {
    override fun invoke(st: RoomSettings, h: Boolean): kotlin.Pair<RoomSettings, Boolean> =
        st.copy(timerSec = RoomSettings.timerOptions[index]) to h
}
