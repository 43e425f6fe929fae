// Stand-in for kotlin.collections listOf(element), under a renamed class.
package utils

object ColorUtil {
    @JvmStatic
    fun <T> getOf(x: T): List<T> = listOf(x)
}
