// Stand-in for an R8-repackaged androidx.lifecycle LiveData: lock a, pending value e,
// the not-set marker j and the setter h.
package androidx.lifecycle

class l_2 {
    @JvmField
    val a: Any = Any()

    @JvmField
    var e: Any? = null

    fun h(value: Any?) {
    }

    companion object {
        @JvmField
        val j: Any = Any()
    }
}
