// Stand-in for the Firebase Realtime Database websocket handshake.
package websocket

class Handshake {
    /**
     * Empty here; the real handshake builds the HTTP upgrade request.
     */
    fun handshakeRequest(): ByteArray = ByteArray(0)
}
