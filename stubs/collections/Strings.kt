// Stand-in for kotlin.collections Collection.plus(Iterable), under a renamed class.
package collections

object Strings {
    @JvmStatic
    fun plus(a: Collection<*>, b: Iterable<*>): ArrayList<Any?> {
        val result = ArrayList<Any?>(a)
        result.addAll(b)
        return result
    }
}
