/*
 * Chooses its emit behaviour by the mode given at construction, and casts owner to a different
 * type per mode. Mode 0 keeps the value in an ObjectRef and aborts. Mode 1 unwraps DataStore state
 * objects, forwarding running values to the owner collector. Any other mode treats each emission
 * as a trigger to read on a DataStoreCore owner.
 */
package app.flow

import kotlin.jvm.internal.Ref.ObjectRef
import kotlinx.coroutines.flow.FlowCollector
import store.DataStoreCore
import store.StateBase
import store.StateDone
import store.StateIdle
import store.StateNoop
import store.StateRunning
import support.AbortException

internal class DataStoreFlow @Suppress("UNCHECKED_CAST") constructor(
    private val owner: Any?,
    private val mode: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                (owner as ObjectRef<Any?>).element = value
                // Aborting right after the store means upstream stops at the first value, so the
                // ObjectRef ends up holding exactly one value.
                throw AbortException(this)
            }
            1 -> {
                // StateNoop rethrows its stored exception. StateDone and StateIdle throw
                // IllegalStateException. Any other StateBase subtype ends in
                // NoWhenBranchMatchedException.
                when (val state = value as StateBase) {
                    is StateNoop -> throw state.exception
                    is StateRunning -> (owner as FlowCollector<Any?>).emit(state.value)
                    is StateDone -> throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                    is StateIdle -> throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            else -> {
                // The emitted value itself is ignored here; only the holder's current state
                // decides whether readData runs.
                if ((owner as DataStoreCore).stateHolder.current() !is StateDone) {
                    DataStoreCore.readData(owner, true)
                }
            }
        }
    }
}
