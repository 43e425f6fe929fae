// Stand-in for the Firebase Realtime Database WebSocketException.
package websocket

class WebSocketException : RuntimeException {
    constructor(message: String) : super(message)

    constructor(message: String, cause: Throwable) : super(message, cause)
}
