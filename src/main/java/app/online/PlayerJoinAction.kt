/*
 * A function object that is called with the player's uid and a result callback. It builds the
 * player map, writes it under the room, and sends the outcome to listeners. Success goes through
 * RoomJoinedAction with the room ID. Failure goes to RoomWriteFailureListener, which gets the same
 * reference, name and avatar.
 */
package app.online

import app.actions.RoomJoinedAction
import app.robots.ServerTimestamp
import app.tasks.CallbackSuccessListener

/**
 * Writes the player's entry into a room and reports the outcome to the callback.
 */
class PlayerJoinAction(
    private val avatarId: Int,
    private val roomId: String,
    private val playerName: String
) : (String, (String?) -> Unit) -> Unit {

    override fun invoke(uid: String, callback: (String?) -> Unit) {

        val database = OnlineGameManager.getDatabase()
        // uid is the player's key, giving rooms/<roomId>/players/<uid>.
        val playerPath = "players/$uid"
        val ref = database.getReference("rooms/$roomId/$playerPath")

        val data = mapOf(
            "name" to playerName,
            "online" to true,
            "seen" to ServerTimestamp.value,
            "app" to 15
        ) + if (avatarId in 0..9) {
            mapOf("avatar" to avatarId)
        } else emptyMap()

        val task = ref.t(OnlineGameManager.sanitizeMap(data))
        
        // Both listeners are attached to the same task, so one of them runs for this write.
        task.addOnSuccessListener(CallbackSuccessListener(RoomJoinedAction(1, callback, roomId), 5))
        task.addOnFailureListener(RoomWriteFailureListener(ref, playerName, avatarId,callback, roomId))
    }
}
