// Stand-in for the Firebase Realtime Database PersistentConnection.
package connection

import androidx.savedstate.b_2
import database.Repository

class Connection(
    context: Any?,
    hostInfo: b_2,
    delegate: Repository
) {
    @JvmField
    var idleCheck: Any? = null

    @JvmField
    var lastActivityTime: Long = 0L

    fun isIdle(): Boolean = false

    fun interrupt(reason: String) {
    }

    fun scheduleIdleCheck() {
    }

    fun initialize() {
    }

    /**
     * Sends nothing here; the real put sends the write to the server.
     */
    fun putInternal(action: String, path: String, data: Any?, hash: String?, callback: EventCallback) {
    }
}
