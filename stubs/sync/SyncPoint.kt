// Stand-in for the Firebase Realtime Database SyncPoint.
package sync

import dbevent.QueryView

class SyncPoint(@JvmField val completeView: QueryView, @JvmField val queryViews: Iterable<Any?>) {
    /**
     * Fixed false even with a complete view held; the real one reports it.
     */
    fun hasCompleteView(): Boolean = false
}
