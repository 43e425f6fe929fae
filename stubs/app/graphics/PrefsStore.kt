// Stand-in for the Play-services GoogleSignIn Storage (shared preferences under a lock).
package app.graphics

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class PrefsStore(context: Context) {
    @JvmField
    val lock: Lock = ReentrantLock()

    @JvmField
    val prefs: SharedPreferences = context.getSharedPreferences("PrefsStore", Context.MODE_PRIVATE)

    fun prepare() {
    }

    /**
     * Always null in this stub; Play services' GoogleSignIn Storage reads the string saved under
     * the key.
     */
    fun getFromStore(key: String): String? = null

    companion object {
        @JvmStatic
        fun getInstance(context: Context): PrefsStore = PrefsStore(context)

        @JvmStatic
        fun buildKey(prefix: String, suffix: String?): String = "$prefix:$suffix"
    }
}
