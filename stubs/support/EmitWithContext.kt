// Stand-in for kotlinx.coroutines withContextUndispatched: hands the value to the downstream collector.
package support

import kotlin.coroutines.CoroutineContext

suspend fun emitWithContext(context: CoroutineContext, value: Any?, countOrElement: Any?, block: EmitAction) {
    block.downstream.emit(value)
}
