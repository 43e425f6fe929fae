/*
 * Runs one of fourteen branches chosen by kind, each casting the stored target to the type that
 * branch needs and acting on it. Some branches drive UI and timing: a timer refresh, a game loop
 * that reposts itself every 250 ms, and an idle check on a connection. Kind 11 sets up a
 * repository's connection, listeners, info data and trees in a fixed order. Kind 12 opens a
 * socket, performs a WebSocket handshake and then blocks reading. Any other kind drains a writer's
 * byte-buffer queue into its channel. A target of the wrong type for its kind makes the cast
 * throw.
 */
package app.tasks

import android.content.Context
import app.online2.CallbackAdapter
import app.online2.TapHandler
import appcore.AppInstance
import com.google.firebase.auth.FirebaseAuth
import connection.CallbackTask
import connection.Connection
import connection.EventCallback
import connection.SocketConnection
import core.Toolkit
import database.ApplyWriteTask
import database.InfoKeys
import database.InfoTreeListener
import database.RepoListener
import database.Repository
import database.TreeValueSource
import database.WriteQueue
import database.WriteRecord
import database.WriteTree
import dev.zalvivex.ricochet.MainActivity
import dev.zalvivex.ricochet.OnlineActivity
import nodes.NodeDefaults
import storage.MemoryStore
import support.DialogHost
import support.Status
import tokens.ConnectionAppListener
import util.Checks
import util.EventLoop
import util.Registry
import values.ValueResolver
import websocket.SocketWriter
import websocket.WebSocket
import websocket.WebSocketException
import java.io.DataInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.util.Locale
import java.util.Objects

// Runs one of several tasks on a target object; kind selects the task.
class Command : Runnable {
	/**
	 * The object the chosen branch acts on; its required type is fixed by kind, e.g. kind 10 needs
	 * a Connection and kind 12 a WebSocket.
	 */
	@JvmField
	val target: Any?

	@JvmField
	val kind: Int

	/**
	 * Kinds 0 to 12 select a matching branch in run; any other value runs the queue-writer loop.
	 */
	constructor(target: Any?, kind: Int) {
		this.kind = kind
		this.target = target
	}

	/**
	 * Always selects kind 7; requireNonNull makes a null target fail here at construction rather
	 * than later in run.
	 */
	constructor(target: com.google.android.gms.common.api.internal.z_2?) {
		this.kind = 7
		Objects.requireNonNull(target)
		this.target = target
	}

	override fun run() {
		// Counter used only by the last branch while it drains the queue after stopping.
		var index = 0
		when (this.kind) {
			0 -> {
				// Any registered listener is rejected with a ClassCastException.
				val iterator = (this.target as FirebaseAuth).c.iterator()
				if (iterator.hasNext()) {
					iterator.next()!!.javaClass
					throw ClassCastException()
				}
			}

			1 -> {
				androidx.activity.c_2.h(this.target as androidx.activity.c_2)
			}

			2 -> {
				// Dismissal is reported only when a dialog is present; with none the branch does
				// nothing.
				val host = this.target as DialogHost
				val dialog = host.dialog
				if (dialog != null) {
					host.onDismiss(dialog)
				}
			}

			3 -> {
				(this.target as androidx.fragment.app.q_2).E()
			}

			4 -> {
				val liveData = this.target as androidx.lifecycle.l_2
				// Reads e and puts j in its place while holding the lock on a, so no other thread
				// can set e between the read and the reset; h then receives the taken value
				// outside the lock.
				val pending = synchronized(liveData.a) {
					val value = liveData.e
					liveData.e = androidx.lifecycle.l_2.j
					value
				}
				liveData.h(pending)
			}

			5 -> {
				(this.target as com.google.android.gms.common.api.internal.p).a()
			}

			6 -> {
				// The TapHandler's own target must be of type p; the message is built from b's
				// runtime class name, e.g. a client of class X gets "X disconnecting because it
				// was signed out."
				val apiManager = (this.target as TapHandler).target as com.google.android.gms.common.api.internal.p
				val name = apiManager.b.javaClass.name
				val client = apiManager.b
				(client as com.google.android.gms.common.internal.a_2).e(name + " disconnecting because it was signed out.")
			}

			7 -> {
				// Builds a Status with code 4 and both other arguments null and passes it to h.b.
				val status = Status(4, null, null)
				(this.target as com.google.android.gms.common.api.internal.z_2).h.b(status)
			}

			8 -> {
				(this.target as MainActivity).updateTimer()
			}

			9 -> {
				val activity = this.target as OnlineActivity
				val manager = activity.gameManager
				// gameState is read after advancing, so the mode check sees the updated state; the
				// UI refreshes only while mode is "play".
				manager.advanceGameState()
				val state = manager.gameState
				if (state?.mode == "play") {
					activity.refreshUi()
				}
				// Reposts this same Command, so the loop repeats every 250 ms whatever the mode;
				// nothing in this branch stops it.
				activity.mainHandler.postDelayed(this, 250L)
			}

			10 -> {
				val idleConnection = this.target as Connection
				// Clears the pending check reference first because this run is that check; the
				// else path schedules a new one.
				idleConnection.idleCheck = null
				val now = System.currentTimeMillis()
				// Interrupts only when idle and last activity is more than 60000 ms old: last
				// activity at 1,000 with now 61,001 interrupts, while now 61,000 reschedules.
				if (idleConnection.isIdle() && now > idleConnection.lastActivityTime + 60000L) {
					idleConnection.interrupt("connection_idle")
				} else {
					idleConnection.scheduleIdleCheck()
				}
			}

			11 -> {
				// Builds the connection from the host config and context, registers it with the
				// app and both token sources, initializes it, then creates info data, write queue
				// and trees, and finally sets both info flags to false.
				val repo = this.target as Repository
				val hostConfig = repo.hostConfig
				val hostInfo = androidx.savedstate.b_2(hostConfig.host, hostConfig.namespace, hostConfig.secure)
				val repoContext = repo.context
				val repoPlatform = repoContext.platform()
				val connectionInfo = repoContext.connectionInfo
				val tokenSource = repoContext.tokenSource
				val eventTarget = repoContext.eventTarget
				// A null eventTarget aborts setup before any connection exists; the one event loop
				// taken from it serves both token callbacks and both listener registrations.
				if (eventTarget == null) {
					throw RuntimeException("Custom run loops are not supported!")
				}
				val eventLoop = eventTarget.value as EventLoop
				val tokenCallback = CallbackAdapter(5, tokenSource, eventLoop)
				val secondTokenSource = repoContext.secondTokenSource
				if (eventTarget == null) {
					throw RuntimeException("Custom run loops are not supported!")
				}
				val secondTokenCallback = CallbackAdapter(5, secondTokenSource, eventLoop)
				if (eventTarget == null) {
					throw RuntimeException("Custom run loops are not supported!")
				}
				val cacheKey = repoContext.cacheKey
				val app = repoContext.app
				app.checkActive()
				val appId = app.options.appId
				// getDir creates the "sslcache" directory under the application context with mode
				// 0 if it does not yet exist.
				val cachePath = (repoContext.platform().context as Context).applicationContext
					.getDir("sslcache", 0)
					.absolutePath
				val connectionContext = com.google.android.gms.internal.firebase_auth_api.i_2(
					connectionInfo,
					tokenCallback,
					secondTokenCallback,
					eventLoop,
					cacheKey,
					appId,
					cachePath
				)
				val newConnection = Connection(connectionContext, hostInfo, repo)
				(repoPlatform.app as AppInstance).addListener(ConnectionAppListener(newConnection))
				repo.connection = newConnection
				repoContext.tokenSource.addListener(repoContext.eventTarget.value as EventLoop, RepoListener(repo))
				repoContext.secondTokenSource.addListener(repoContext.eventTarget.value as EventLoop, TapHandler(repo, 8))
				// initialize runs only after repo.connection is assigned and both token listeners
				// are registered.
				repo.connection.initialize()
				val serverStore = MemoryStore()
				val infoData = TapHandler(9)
				infoData.target = NodeDefaults.INITIAL
				repo.infoData = infoData
				repo.writeQueue = WriteQueue()
				val registry = Registry()
				repo.sparseTree = Toolkit(null, null, registry, 4)
				val infoStore = MemoryStore()
				val infoListener = InfoTreeListener(repo)
				repo.infoTree = WriteTree(repoContext, infoStore, infoListener)
				val serverListener = RepoListener(repo)
				repo.serverTree = WriteTree(repoContext, serverStore, serverListener)
				val logger = repo.logger
				// Writes to restore; the list is always empty here.
				val writes = emptyList<WriteRecord>()
				val serverValues = ValueResolver.valuesFor(repo.clock)
				var lastWriteId = Long.MIN_VALUE
				for (record in writes) {
					val callback = EventCallback(repo, record, 3, false)
					val writeId = record.writeId
					val path = record.path
					// Ids must strictly increase: a record whose id is not greater than the
					// previous one, e.g. 5 after 5, throws; nextWriteId ends one past the last
					// restored id.
					if (lastWriteId >= writeId) {
						throw IllegalStateException("Write ids were not in order.")
					}
					repo.nextWriteId = 1L + writeId
					// Overwrites are sent with action "p" and applied with mode 0; merges below
					// use "m" and mode 1, each resolved against the server tree at the record's
					// path.
					if (record.isOverwrite()) {
						if (logger.isDebugEnabled()) {
							logger.debug("Restoring overwrite with id $writeId", null)
						}
						val writeConnection = repo.connection
						lastWriteId = writeId
						writeConnection.putInternal("p", path.asString(), record.overwrite().toValue(true), null, callback)
						val overwrite = record.overwrite()
						val valueTree = repo.serverTree
						val resolved = ValueResolver.resolveNode(overwrite, TreeValueSource(valueTree, path), serverValues)
						val tree = repo.serverTree
						val writePath = record.path
						val node = record.overwrite()
						val id = record.writeId
						Checks.hardAssert("We shouldn't be persisting non-visible writes.", true)
						tree.store.runInTransaction(ApplyWriteTask(tree, false, writePath, node, id, resolved, 0))
						continue
					}
					lastWriteId = writeId
					if (logger.isDebugEnabled()) {
						logger.debug("Restoring merge with id $lastWriteId", null)
					}
					repo.connection.putInternal("m", path.asString(), record.merge().toValueMap(), null, callback)
					val resolved = ValueResolver.resolveMerge(record.merge(), repo.serverTree, path, serverValues)
					val tree = repo.serverTree
					val writePath = record.path
					val merge = record.merge()
					val id = record.writeId
					tree.store.runInTransaction(ApplyWriteTask(tree, false, writePath, merge, id, resolved, 1))
				}
				repo.updateInfo(InfoKeys.CONNECTED, false)
				repo.updateInfo(InfoKeys.AUTHENTICATED, false)
			}

			12 -> {
				val webSocket = this.target as WebSocket
				try {
					val socket = webSocket.createSocket()
					// The socket is stored under the WebSocket's lock; if state is already 5, it
					// is closed at once and the branch returns without a handshake, though the
					// finally block still runs.
					synchronized(webSocket) {
						webSocket.socket = socket
						if (webSocket.state == 5) {
							try {
								webSocket.socket.close()
							} catch (e: IOException) {
								throw RuntimeException(e)
							}
							webSocket.socket = null
							return
						}
					}
					val input = DataInputStream(socket.getInputStream())
					val output = socket.getOutputStream()
					output.write(webSocket.handshake.handshakeRequest())
					// Each handshake line must fit in 1000 bytes; a fresh buffer is used for every
					// line.
					var buffer = ByteArray(1000)
					val lines = ArrayList<String>()
					var done = false
					var pos = 0
					// Read the handshake response line by line until an empty line ends it.
					while (!done) {
						val read = input.read()
						if (read == -1) {
							throw WebSocketException("Connection closed before handshake was complete")
						}
						buffer[pos] = read.toByte()
						val next = pos + 1
						// A line ends at CR then LF (13, 10); the whole 1000-byte buffer is
						// decoded, and trimming removes its unused zero bytes along with the CR
						// LF, so a bare CR LF ends the headers.
						if (buffer[pos] == 10.toByte() && buffer[pos - 1] == 13.toByte()) {
							val line = String(buffer, WebSocket.CHARSET)
							if (line.trim { it <= ' ' } == "") {
								done = true
							} else {
								lines.add(line.trim { it <= ' ' })
							}
							buffer = ByteArray(1000)
							pos = 0
							continue
						}
						// Reaching 1000 bytes with no CR LF fails, so one header of 1000 or more
						// bytes throws on the thousandth byte.
						if (next == 1000) {
							throw WebSocketException("Unexpected long line in handshake: " + String(buffer, WebSocket.CHARSET))
						}
						pos = next
					}
					// The first line must pass the status check and is dropped; the remaining
					// lines are headers.
					Toolkit.verifyStatusLine(lines[0])
					lines.removeAt(0)
					val headers = HashMap<String, String>()
					for (line in lines) {
						// Splits at the first ": " and lowercases name and value with Locale.US,
						// so "Upgrade: WebSocket" is stored as upgrade to websocket; a line
						// without ": " makes parts[1] throw, which the Throwable catch reports.
						val parts = line.split(": ", limit = 2)
						headers.put(parts[0].lowercase(Locale.US), parts[1].lowercase(Locale.US))
					}
					Toolkit.verifyHeaders(headers)
					// Writer and reader receive their streams before state becomes 3 and the
					// writer thread starts, so the writer always has a channel when it runs.
					webSocket.writer.channel = Channels.newChannel(output)
					webSocket.reader.input = input
					webSocket.state = 3
					webSocket.writer.thread.start()
					// A CallbackTask of kind 0 for the handler is queued on the owner's executor
					// before receive blocks this thread reading input.
					val handler = webSocket.eventHandler
					(handler.owner as SocketConnection).executor.execute(CallbackTask(handler, 0))
					webSocket.reader.receive()
				} catch (e: WebSocketException) {
					webSocket.eventHandler.onError(e)
				} catch (e: Throwable) {
					webSocket.eventHandler.onError(WebSocketException("error while connecting: " + e.message, e))
				} finally {
					// Runs on every exit: the early return when state was 5, a normal end of
					// receive, or any error.
					webSocket.closeSocket()
				}
			}

			else -> {
				// Writes queued buffers until stopped or interrupted; take blocks while the queue
				// is empty.
				val writer = this.target as SocketWriter
				try {
					while (!writer.stopped && !Thread.interrupted()) {
						val buffer = writer.queue.take() as ByteBuffer
						writer.channel.write(buffer)
					}
					// After stopping, writes only the buffers queued at that moment, e.g. with 3
					// queued exactly 3 are written and any added later stay in the queue.
					val pending = writer.queue.size
					while (index < pending) {
						val buffer = writer.queue.take() as ByteBuffer
						writer.channel.write(buffer)
						index++
					}
				} catch (e: IOException) {
					val error = WebSocketException("IO Exception", e)
					val webSocket = writer.webSocket
					webSocket.eventHandler.onError(error)
					// The error is reported first; the socket is closed only in state 3, while
					// shutdown runs in every case.
					if (webSocket.state == 3) {
						webSocket.closeSocket()
					}
					webSocket.shutdown()
				} catch (e: InterruptedException) {
				}
			}
		}
	}
}
