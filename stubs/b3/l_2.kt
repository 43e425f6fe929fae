// Stand-in for R8-renamed kotlin.text helpers (constant arguments folded in).
package b3

object l_2 {
    // Tells whether an error message speaks of the network.
    @JvmStatic
    fun j0(s: String): Boolean = s.contains("network", ignoreCase = true)

    @JvmStatic
    fun k0(s: String, c: Char): String = s.substringBefore(c)
}
