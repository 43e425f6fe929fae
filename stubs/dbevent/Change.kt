// Stand-in for the Firebase Realtime Database Change event.
package dbevent

import snapshot.ChildKey
import snapshot.IndexedNode

class Change(
    @JvmField val kind: Int,
    @JvmField val node: IndexedNode,
    @JvmField val key: ChildKey,
    @JvmField val oldNode: IndexedNode?
)
