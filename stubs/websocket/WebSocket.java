// Stand-in for the Firebase Realtime Database websocket client. Written in Java because the
// merged code assigns null to socket and dereferences it unchecked (a platform type).
package websocket;

import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class WebSocket {
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    public Socket socket;
    public int state;
    public Handshake handshake;
    public SocketWriter writer;
    public SocketReader reader;
    public EventHandler eventHandler;

    /**
     * Null here; the real client opens a socket or throws WebSocketException.
     */
    public Socket createSocket() {
        return null;
    }

    public void closeSocket() {
    }

    public void shutdown() {
    }
}
