/*
 * Acts as the uid-and-callback step for creating a room. It fires a query whose results go to
 * SelectorFunction(14), and on its own calls createRoom.
 */
package app.online

import mapping.SelectorFunction
import app.robots.RoomSettings
import app.tasks.CallbackSuccessListener

/**
 * Loads the ten latest rooms last touched before a cutoff, then starts creating a room.
 */
class RoomQueryAction(
    private val name: String,
    private val avatar: Int,
    private val settings: RoomSettings,
    private val silver: Boolean
) : (String, (String?) -> Unit) -> Unit {

    override fun invoke(uid: String, callback: (String?) -> Unit) {
        // The cutoff is 21660000 ms (361 minutes) before the server time, and endAt compares it as
        // a double against each room's touched value.
        val origin = OnlineGameManager.getServerTime() - 21660000L
        val roomsQuery = OnlineGameManager.getDatabase().getReference("rooms")
        val query = roomsQuery.orderByChild("touched").endAt(origin.toDouble()).limitToLast(10)

        query.get().addOnSuccessListener(CallbackSuccessListener(SelectorFunction(14), 8))
        // Not chained to the query: createRoom starts right away with attempt count 0 and does not
        // wait for the query result.
        OnlineGameManager.createRoom(avatar, 0, settings,uid,name,callback, silver)
    }
}
