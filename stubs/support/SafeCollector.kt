// Stand-in for the kotlinx.coroutines SafeCollector wrapping a collector in its context.
package support

import app.flow.RoomCallback
import kotlin.coroutines.CoroutineContext

class SafeCollector(collector: RoomCallback, context: CoroutineContext) {
    fun releaseIntercepted() {
    }
}
