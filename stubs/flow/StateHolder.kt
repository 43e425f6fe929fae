// Stand-in for the DataStore state holder (an atomically swapped state field).
package flow

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class StateHolder(initial: Any?) {
    @Volatile
    @JvmField
    var state: Any? = initial

    fun compareAndSetState(expected: Any, update: Any): Boolean = stateUpdater.compareAndSet(this, expected, update)

    companion object {
        @JvmField
        val stateUpdater: AtomicReferenceFieldUpdater<StateHolder, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(StateHolder::class.java, Any::class.java, "state")
    }
}
