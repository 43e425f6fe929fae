package app.online

import app.actions.RoomJoinedAction
import com.google.firebase.database.DatabaseReference

/** The fallback write of the player's entry at [ref] succeeded: enter room [roomId] and report success (null). */
class RoomCallback(
    callback: (String?) -> Unit,
    roomId: String,
    ref: DatabaseReference,
    kind: Int
) : (Any?) -> Any? by RoomJoinedAction(kind, callback, roomId)
