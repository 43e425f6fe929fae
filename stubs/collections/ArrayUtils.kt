// Stand-in for kotlin.collections listOf(vararg), under a renamed class.
package collections

object ArrayUtils {
    @JvmStatic
    fun <T> asList(vararg a: T): List<T> = listOf(*a)
}
