package app.actions

import app.online.OnlineGameManager

/** The player's entry is written: enter room [roomId] and report success (null) to [callback]. */
class RoomJoinedAction(kind: Int, private val callback: (String?) -> Unit, private val roomId: String) : (Any?) -> Any? {
    /**
     * The result argument is ignored; the room is entered before success (null) is reported.
     */
    override fun invoke(result: Any?): Any? {
        OnlineGameManager.joinRoom(roomId)
        callback(null)
        return Unit
    }
}
