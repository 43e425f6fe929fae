// Stand-in for an R8-repackaged androidx.fragment FragmentManager; only E() is called.
package androidx.fragment.app

class q_2 {
    fun E() {
    }
}
