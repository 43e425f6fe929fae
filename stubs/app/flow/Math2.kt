// Stand-in for kotlinx.coroutines Flow.
package app.flow

interface Math2 {
    suspend fun collect(collector: RoomCallback)
}
