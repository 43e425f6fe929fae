// Stand-in for the kotlinx.coroutines onCompletion helper that runs the action with the error.
package app.flow

import store.CompletionAction

suspend fun runActionSafely(collector: ErrorCollector, action: CompletionAction, cause: Throwable) {
    action.invoke(collector, cause)
}
