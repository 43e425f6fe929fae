/*
 * Runs a completion action after an upstream flow finishes. On failure, the action is handed to
 * runActionSafely with an ErrorCollector, and the error is rethrown. On normal completion, the
 * action is invoked with a null cause through a SafeCollector wrapping the downstream collector.
 */
package app.flow

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import store.CompletionAction
import support.SafeCollector

internal class CatchingFlow(private val upstream: Flow<Any?>, private val action: CompletionAction) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        try { upstream.collect(collector) } catch (e: Throwable) {
            runActionSafely(ErrorCollector(e), action, e)
            // Rethrowing means the code below runs only when upstream returned without throwing.
            throw e
        }
        // Обычное завершение: действие вызывается без ошибки
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            action.invoke(safeCollector, null)
        } finally {
            // The finally block calls releaseIntercepted even when the action itself throws.
            safeCollector.releaseIntercepted()
        }
    }
}
