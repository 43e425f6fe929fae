// Stand-in for the Firebase Realtime Database SyncTree.
package sync

class SyncTree(@JvmField val listenProvider: ListenProvider) {
    fun tagForQuery(query: Any?): Any? = null

    companion object {
        @JvmStatic
        fun queryForListening(query: Any?): Any? = null
    }
}
