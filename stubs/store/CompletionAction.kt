// Stand-in for the kotlinx.coroutines onCompletion action (suspend (collector, cause) -> Unit).
package store

interface CompletionAction {
    suspend fun invoke(collector: Any?, cause: Throwable?): Any?
}
