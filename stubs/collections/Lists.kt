// Stand-in for kotlin.collections throwIndexOverflow(), under a renamed class.
package collections

object Lists {
    @JvmStatic
    fun throwIndexOverflow() {
        throw ArithmeticException("Index overflow")
    }
}
