package app.flow

import kotlin.coroutines.coroutineContext
import source.PrefixMath
import store.CompletionAction
import support.SafeCollector

internal class CatchingFlow(private val upstream: PrefixMath, private val action: CompletionAction) : Math2 {
    override suspend fun collect(collector: RoomCallback) {
        // On an upstream error, the action gets the error and then it is rethrown.
        try { upstream.collectFlow(collector) } catch (e: Throwable) {
            runActionSafely(ErrorCollector(e), action, e)
            throw e
        }
        // Обычное завершение: действие вызывается без ошибки
        val safeCollector = SafeCollector(collector, coroutineContext)
        // Normal completion runs the action with a null error; the finally block releases the
        // collector even if the action throws.
        try {
            action.invoke(safeCollector, null)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }
}
