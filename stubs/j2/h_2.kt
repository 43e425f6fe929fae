// Stand-in for the R8-renamed kotlin.collections `indices` helper.
package j2

object h_2 {
    @JvmStatic
    fun X(c: Collection<*>): IntRange = c.indices
}
