// Stand-in for androidx.concurrent AbstractFuture: its value slot, compare-and-set helper and completion.
package futures

open class AbstractFuture {
    @JvmField
    var value: Any? = null

    class AtomicHelper {
        /**
         * Not atomic, unlike the real helper's compare-and-set.
         */
        fun casValue(future: AbstractFuture, expect: Any?, update: Any?): Boolean {
            if (future.value !== expect) return false
            future.value = update
            return true
        }
    }

    companion object {
        @JvmField
        val atomicHelper = AtomicHelper()

        @JvmStatic
        fun complete(future: AbstractFuture) {
        }
    }
}
