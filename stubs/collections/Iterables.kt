// Stand-in for kotlin.collections collectionSizeOrDefault(iterable, 10), under a renamed class.
package collections

object Iterables {
    @JvmStatic
    fun sizeOrDefault(i: Iterable<*>): Int = if (i is Collection<*>) i.size else 10
}
