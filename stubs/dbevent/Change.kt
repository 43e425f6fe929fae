// Stand-in for the Firebase Realtime Database Change event.
package dbevent

import snapshot.ChildKey
import snapshot.IndexedNode

class Change(
    kind: Int,
    node: IndexedNode,
    key: ChildKey,
    oldNode: IndexedNode?
)
