// Stand-in for a Firebase Realtime Database RBTreeSortedMap builder chunk list (its count).
package app.collection

class ListenerSequence(@JvmField val count: Int)
