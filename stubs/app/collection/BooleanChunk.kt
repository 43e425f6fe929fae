// Stand-in for a Firebase Realtime Database RBTreeSortedMap builder chunk (BooleanChunk).
package app.collection

class BooleanChunk
