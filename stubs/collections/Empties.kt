// Stand-in for kotlin.collections emptyList(), under a renamed class.
package collections

object Empties {
    @JvmField
    val list: List<Any?> = emptyList()
}
