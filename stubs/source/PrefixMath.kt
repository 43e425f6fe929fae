// Stand-in for a kotlinx.coroutines upstream Flow.
package source

import app.flow.RoomCallback

open class PrefixMath {
    open suspend fun collectFlow(collector: RoomCallback) {
    }
}
