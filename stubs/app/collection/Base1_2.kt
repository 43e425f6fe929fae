// Stand-in for a Firebase Realtime Database RBTreeSortedMap builder chunk list Base1_2 (its length).
package app.collection

class Base1_2(@JvmField val length: Int)
