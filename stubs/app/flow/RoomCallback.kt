// Stand-in for kotlinx.coroutines FlowCollector.
package app.flow

interface RoomCallback {
    suspend fun emit(value: Any?)
}
