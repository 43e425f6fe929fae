// Stand-in for kotlinx.coroutines CoroutineDispatcher (a coroutine context element).
package mapping

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

open class Command : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<Command>
}
