package app.listeners

import app.online.OnlineGameManager
import com.google.android.gms.tasks.OnFailureListener
import dev.zalvivex.ricochet.R

/** Joining room [roomId] failed: report the join error. */
class JoinFailureListener(private val callback: (String?) -> Unit, roomId: String) : OnFailureListener {
    /**
     * The exception's details are dropped; the callback only receives the fixed join error.
     */
    override fun onFailure(e: Exception) {
        callback(OnlineGameManager.formatString(R.string.online_err_join))
    }
}
