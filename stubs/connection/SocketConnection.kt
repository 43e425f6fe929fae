// Stand-in for the Firebase Realtime Database websocket connection; only its executor is read.
package connection

import java.util.concurrent.Executor

class SocketConnection(@JvmField val executor: Executor)
