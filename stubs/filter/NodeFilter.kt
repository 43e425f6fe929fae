// Stand-in for the Firebase Realtime Database NodeFilter.
package filter

import snapshot.ChildKey
import snapshot.Index
import snapshot.IndexedNode
import snapshot.Node
import sync.ChildChangeAccumulator
import sync.NodePath

interface NodeFilter {
    fun updatePriority(indexedNode: IndexedNode, complete: Node): IndexedNode

    fun getIndexedFilter(): NodeFilter

    fun updateChild(
        indexedNode: IndexedNode,
        key: ChildKey,
        newChild: Node,
        affectedPath: NodePath,
        source: CompleteChildSource?,
        accumulator: ChildChangeAccumulator?
    ): IndexedNode

    fun filtersNodes(): Boolean

    fun updateFullNode(firstIndexed: IndexedNode, secondIndexed: IndexedNode, listener: ChildChangeAccumulator?): IndexedNode

    fun getIndex(): Index
}
