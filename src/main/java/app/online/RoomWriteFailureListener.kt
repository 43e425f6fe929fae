package app.online

import app.listeners.JoinFailureListener
import app.state.GameLoadState
import app.tasks.CallbackSuccessListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.database.DatabaseReference

class RoomWriteFailureListener(private val ref: DatabaseReference, private val path:String, private val count:Int, private val callback: Function1<String?, Unit>, private val playerId: String):
    OnFailureListener {

    override fun onFailure(it: Exception)
    {
        // On failure, rebuild the entry from count and path and pass it to ref.s. Success goes to
        // RoomCallback mode 1, failure to JoinFailureListener.
        val data = OnlineGameManager.sanitizeMap(
            common.playerEntry(
            count,
            path
        ))
        val task = ref.s(data)
        task.addOnSuccessListener(CallbackSuccessListener(RoomCallback(callback, playerId, ref,1), 11)).addOnFailureListener(JoinFailureListener(callback, playerId))
    }

}
