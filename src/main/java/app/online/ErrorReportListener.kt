/*
 * On any failure, ignores the exception and passes the callback a formatted message: mode 0 sends
 * the submit error, and any other mode sends the send error.
 */
package app.online

import com.google.android.gms.tasks.OnFailureListener
import dev.zalvivex.ricochet.R

class ErrorReportListener(private val callback: Function1<String?, Unit>, private val mode: Int):
    OnFailureListener {
    override fun onFailure(e: Exception) {
        callback(
            OnlineGameManager.formatString(
            when(mode)
            {
                0 -> R.string.online_err_submit
                else -> R.string.demo_err_send
            }))
    }

}
