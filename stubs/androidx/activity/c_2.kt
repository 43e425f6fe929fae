// Stand-in for an R8-repackaged androidx.activity class; only its static h is called.
package androidx.activity

class c_2 {
    companion object {
        @JvmStatic
        fun h(x: c_2?) {
        }
    }
}
