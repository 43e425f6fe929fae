// Stand-in for a Firebase Realtime Database helper class: a tree holder constructor and the
// websocket handshake checks.
package core

import util.Registry

class Toolkit(first: Any?, second: Any?, registry: Registry, kind: Int) {
    companion object {
        /**
         * Accepts any line; the real check throws unless the status is 101.
         */
        @JvmStatic
        fun verifyStatusLine(line: String) {
        }

        @JvmStatic
        fun verifyHeaders(headers: Map<String, String>) {
        }
    }
}
