/*
 * Checks that Command.run writes every buffer queued on a SocketWriter to its channel, in queue
 * order, even when the writer is already marked stopped.
 */
package app.tasks

import org.junit.Assert.assertArrayEquals
import org.junit.Test
import websocket.SocketWriter
import websocket.WebSocket
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.channels.Channels

class CommandTest {

    /** A stopped socket writer still writes every buffer that was queued, in order. */
    @Test
    fun stoppedWriterWritesEveryQueuedBuffer() {
        val writer = SocketWriter(WebSocket())
        val out = ByteArrayOutputStream()
        // The channel wraps an in-memory stream, so the written bytes can be compared directly.
        writer.channel = Channels.newChannel(out)
        writer.stopped = true
        for (b in 0..3) writer.queue.put(ByteBuffer.wrap(byteArrayOf(b.toByte())))
        Command(writer, 13).run()
        assertArrayEquals(byteArrayOf(0, 1, 2, 3), out.toByteArray())
    }
}
