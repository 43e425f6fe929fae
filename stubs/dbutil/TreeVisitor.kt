// Stand-in for the Firebase Realtime Database ImmutableTree.TreeVisitor.
package dbutil

import sync.NodePath

interface TreeVisitor<T, R> {
    fun onNodeValue(relativePath: NodePath, value: T, accum: R): R
}
