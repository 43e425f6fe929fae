// Stand-in for the kotlinx.coroutines SafeCollector wrapping a collector in its context.
package support

import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext

class SafeCollector(collector: FlowCollector<Any?>, context: CoroutineContext) {
    fun releaseIntercepted() {
    }
}
