// Stand-in for the Firebase Realtime Database Node.
package snapshot

import sync.NodePath

interface Node : Iterable<NamedNode> {
    fun isEmpty(): Boolean

    fun updatePriority(priority: Node): Node

    fun getImmediateChild(key: ChildKey): Node

    fun getChild(path: NodePath): Node

    fun hasChild(key: ChildKey): Boolean

    fun isLeafNode(): Boolean

    fun toValue(useExportFormat: Boolean): Any?
}
