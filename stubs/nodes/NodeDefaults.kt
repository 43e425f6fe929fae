// Stand-in for the Firebase Realtime Database empty node used as the first .info value.
package nodes

object NodeDefaults {
    @JvmField
    val INITIAL: Any = Any()
}
