// Stand-in for the Firebase Realtime Database websocket event handler.
package websocket

class EventHandler(@JvmField val owner: Any?) {
    fun onError(e: WebSocketException) {
    }
}
