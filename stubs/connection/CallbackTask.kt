// Stand-in for an R8 lambda holder of the Firebase Realtime Database websocket callbacks.
package connection

class CallbackTask(target: Any?, kind: Int) : Runnable {
    /**
     * Does nothing here; the real holder runs a websocket callback.
     */
    override fun run() {
    }
}
