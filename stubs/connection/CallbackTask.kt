// Stand-in for an R8 lambda holder of the Firebase Realtime Database websocket callbacks.
package connection

class CallbackTask(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
    }
}
