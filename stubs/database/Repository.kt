// Stand-in for the Firebase Realtime Database Repo: the fields its deferred init fills.
package database

import connection.Connection
import core.Toolkit

class Repository(@JvmField val hostConfig: RepoInfo, @JvmField val context: RepoContext) {
    lateinit var connection: Connection

    @JvmField
    var infoData: Any? = null

    @JvmField
    var writeQueue: WriteQueue? = null

    @JvmField
    var sparseTree: Toolkit? = null

    lateinit var infoTree: WriteTree

    lateinit var serverTree: WriteTree

    @JvmField
    val logger: Logger = Logger()

    @JvmField
    val clock: Any? = null

    @JvmField
    var nextWriteId: Long = 0L

    fun updateInfo(key: Any?, value: Any?) {
    }
}
