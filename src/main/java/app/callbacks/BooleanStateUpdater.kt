/*
 * Settings updater that leaves the room settings unchanged and swaps the flag for the stored
 * value.
 */
package app.callbacks

import app.robots.RoomSettings

class BooleanStateUpdater(val value: Boolean) : Function2<RoomSettings, Boolean, kotlin.Pair<RoomSettings, Boolean>> {
    override fun invoke(st: RoomSettings, h: Boolean): kotlin.Pair<RoomSettings, Boolean> = st to value
}
