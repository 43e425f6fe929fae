/*
 * Settings updater that copies one entry from the panel's power, mode or map list into the room
 * settings; kind 0 picks power, 1 picks mode, and any other value picks map. The flag passes
 * through unchanged.
 */
package app.callbacks

import app.robots.RoomSettings

class ListItemUpdater(val source: SettingsPanel, val index: Int, val kind: Int) : Function2<RoomSettings, Boolean, kotlin.Pair<RoomSettings, Boolean>> {
    override fun invoke(st: RoomSettings, h: Boolean): kotlin.Pair<RoomSettings, Boolean> = when (kind) {
        0 -> st.copy(power = source.powers[index]) to h
        1 -> st.copy(mode = source.modeKeys[index]) to h
        else -> st.copy(map = source.mapValues[index]) to h
    }
}
