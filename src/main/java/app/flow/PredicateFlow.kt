/*
 * Forwards values while the predicate holds. At the first value that fails it, collection is
 * aborted, so no later value is seen. A non-Boolean predicate result fails the cast.
 */
package app.flow

import kotlinx.coroutines.flow.FlowCollector
import store.TakeCondition
import support.AbortException

internal class PredicateFlow(private val predicate: TakeCondition, private val upstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        if (predicate.invoke(value) as Boolean) {
            upstream.emit(value)
        } else {
            throw AbortException(this)
        }
    }
}
