package app.online

import com.google.firebase.database.DatabaseReference

/** The fallback write of the player's entry at [ref] succeeded: enter room [roomId] and report success (null). */
class RoomCallback(
    private val callback: (String?) -> Unit,
    private val roomId: String,
    private val ref: DatabaseReference,
    private val kind: Int
) : (Any?) -> Any? {
    override fun invoke(result: Any?): Any? {
        OnlineGameManager.joinRoom(roomId)
        callback(null)
        return Unit
    }
}
