/*
 * Each retry calls createRoom with the count one higher and every other argument unchanged. A
 * non-network error, or any failure once the count reaches 6, sends the create error message
 * instead.
 */
package app.online

import com.google.android.gms.tasks.OnFailureListener
import dev.zalvivex.ricochet.R
import app.robots.RoomSettings

// Retries room creation after a network error, giving up after six attempts.
class RetryFailureListener(private val count:Int, private val avatar:Int, private val settings:RoomSettings, private val uid:String, private val name:String, private val callback: Function1<String?, Unit>, private val silver:Boolean): OnFailureListener
{
    override fun onFailure(e: Exception) {
        // Starting from count 0, failures at counts 0 to 5 each retry.
        if (count<6&&OnlineGameManager.isNetworkError(e))
            OnlineGameManager.createRoom(avatar, count+1, settings, uid, name, callback, silver)
        else
        callback(OnlineGameManager.formatString(R.string.online_err_create))
    }
}
