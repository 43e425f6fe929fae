// Stand-in for the Firebase Realtime Database websocket writer: channel, thread and queue.
package websocket

import java.nio.channels.WritableByteChannel
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue

class SocketWriter(@JvmField val webSocket: WebSocket) {
    lateinit var channel: WritableByteChannel

    @JvmField
    val thread: Thread = Thread()

    @JvmField
    var stopped: Boolean = false

    @JvmField
    val queue: BlockingQueue<Any?> = LinkedBlockingQueue()
}
