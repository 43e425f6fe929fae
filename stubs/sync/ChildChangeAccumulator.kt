// Stand-in for the Firebase Realtime Database ChildChangeAccumulator.
package sync

import dbevent.Change

class ChildChangeAccumulator {
    fun trackChildChange(change: Change) {
    }
}
