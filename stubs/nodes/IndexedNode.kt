// Stand-in for inlined Firebase IndexedNode internals: the default index handler.
package nodes

class IndexedNode {
    companion object {
        @JvmField
        val defaultHandler: Any? = null
    }
}
