// Stand-in for the Firebase Realtime Database ServerValues resolver.
package values

import database.TreeValueSource
import database.WriteTree
import sync.NodePath

object ValueResolver {
    @JvmStatic
    fun valuesFor(clock: Any?): Map<*, *> = emptyMap<Any?, Any?>()

    /**
     * This stub always gives null, unlike the real resolver, which returns the node with its
     * server values filled in.
     */
    @JvmStatic
    fun resolveNode(node: Any?, source: TreeValueSource, values: Map<*, *>): Any? = null

    @JvmStatic
    fun resolveMerge(merge: Any?, tree: WriteTree, path: NodePath, values: Map<*, *>): Any? = null
}
