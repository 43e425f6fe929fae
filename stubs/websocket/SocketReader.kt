// Stand-in for the Firebase Realtime Database websocket frame reader.
package websocket

import java.io.DataInputStream

class SocketReader {
    @JvmField
    var input: DataInputStream? = null

    fun receive() {
    }
}
