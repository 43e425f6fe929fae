// Stand-in for inlined Firebase DataSnapshot internals: its children and their connections.
package links

open class Batch {
    open val children: Iterable<Child> = emptyList()

    open val connections: Connections = Connections()

    class Child(@JvmField val node: Node)

    class Node(@JvmField val index: Any?)

    open class Connections {
        open fun find(key: Any?): Connection = Connection()
    }

    open class Connection {
        open fun send(value: Any?) {
        }
    }
}
