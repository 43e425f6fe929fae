// Stand-in for the Firebase Realtime Database IndexedNode.
package snapshot

class IndexedNode(@JvmField val node: Node, @JvmField val index: Index, @JvmField val indexed: Any?) {
    /**
     * Returns itself unchanged; the real one gives a new node with the child.
     */
    fun updateChild(key: ChildKey, child: Node): IndexedNode = this

    companion object {
        @JvmStatic
        fun from(node: Node): IndexedNode = IndexedNode(node, Index(), null)
    }
}
