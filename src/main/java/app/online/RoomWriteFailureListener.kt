package app.online

import app.listeners.JoinFailureListener
import app.state.GameLoadState
import app.tasks.CallbackSuccessListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.database.DatabaseReference

class RoomWriteFailureListener(private val ref: DatabaseReference, private val name:String, private val avatar:Int, private val callback: Function1<String?, Unit>, private val roomId: String):
    OnFailureListener {

    override fun onFailure(it: Exception)
    {
        // On failure, rebuild the entry from avatar and name and pass it to ref.s. Success goes to
        // RoomCallback mode 1, failure to JoinFailureListener.
        val data = OnlineGameManager.sanitizeMap(
            common.playerEntry(
            avatar,
            name
        ))
        ref.s(data).addOnSuccessListener(CallbackSuccessListener(RoomCallback(callback, roomId, ref,1), 11)).addOnFailureListener(JoinFailureListener(callback, roomId))
    }

}
