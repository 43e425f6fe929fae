// Stand-in for Firebase DataSnapshot internals that were inlined into project code: a snapshot's
// children, each with its key as the node index, and the connection that writes under a key.
// The database stand-in's DataSnapshot extends it.
package links

open class Batch {
    open val children: Iterable<@JvmWildcard Child> = emptyList()

    open val connections: Connections = Connections()

    interface Child {
        val node: Node
    }

    class Node(@JvmField val index: Any?)

    open class Connections {
        open fun find(key: Any?): Connection = Connection()
    }

    open class Connection {
        open fun send(value: Any?) {
        }
    }
}
