// Stand-in for a coroutines marker symbol standing for "no value".
package symbols

object Unset {
    @JvmField
    val MARKER: Any = Any()
}
