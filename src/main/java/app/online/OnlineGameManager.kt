/*
 * Keeps one client's view of an online room in the Firebase Realtime Database and, on the host's
 * device, moves that room's game forward. joinRoom attaches a RoomListener to rooms/<id> and
 * publishes presence, and leaveRoom detaches it and clears every cached field. The host-only
 * methods (startGame, advanceReveal, toggleShow and most of advanceGameState) read gameState,
 * build a map of path updates and send it through pushUpdate, writeRoomState and
 * toSerializableMap, which swap ServerTime markers for server timestamps. pushUpdate drops an
 * update whose key matches the last one sent, so repeated calls for the same transition write
 * once. app must be assigned before most calls, because formatString, joinRoom and leaveRoom read
 * it directly.
 */
package app.online

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import common.demoUpdate
import common.encodeMoves
import common.endShowUpdate
import common.noSolutionUpdate
import common.parseMoves
import common.playerEntry
import common.randomLayout
import common.solvedUpdate
import dev.zalvivex.ricochet.OnlineActivity
import dev.zalvivex.ricochet.R
import game.BoardState
import game.DemoStatus
import game.FailReason
import app.callbacks.OnlineResultCallback
import app.robots.RoomSettings
import app.robots.encode
import app.robots.moves
import game.RoomState
import game.ServerTime
import game.StationMove
import game.buildBoard
import game.placeRobots
import solver.applyMoves
import solver.drawTarget
import kotlin.random.Random

object OnlineGameManager {

    /**
     * Only refreshed through updateActivityUi, and only while its active flag is set.
     */
    var activity: OnlineActivity? = null

    /**
     * Runs the 15-second sign-in timeout of ensureSignedIn on the main thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Seeded from nanoTime and shared by room codes, board layouts, robot placement and the target
     * deck shuffle.
     */
    val random = Random(System.nanoTime())

    /**
     * Read by getUid only after an isInitialized check, but formatString, joinRoom and leaveRoom
     * use it unchecked and throw if it is unset.
     */
    lateinit var app: Context
    /**
     * Lazy, so getInstance runs on first use rather than when the object loads.
     */
    private val database = lazy { FirebaseDatabase.getInstance() }
    private val auth = lazy { FirebaseAuth.getInstance() }

    /** Offset added to System.currentTimeMillis() to get the server time. */
    var clockOffset = 0L

    /** Time of the last attempt to take over the host role. */
    var lastHostCheck = 0L

    /**
     * Null when no room is joined; leaveRoom resets this and the cached fields below it together.
     */
    var roomId: String? = null
    @get:JvmName("roomState")
    var gameState: RoomState? = null
    var boardState: BoardState? = null
    var lastMoveKey: String? = null
    var lastTarget: String? = null
    var lastBid: String? = null
    var lastShow: String? = null
    var lastKey: String? = null


    /**
     * Paired with roomConnection so that leaveRoom can remove the listener from the same reference
     * it was added to.
     */
    var roomListener: RoomListener? = null

    /**
     * Replaces ServerTime markers with ServerValue.TIMESTAMP and turns map keys into strings, recursively,
     * so the value can be written to the database.
     */
    fun sanitizeMap(o2: Any?): Any? {
        // Walks nested maps only; for example mapOf(1 to ServerTime) becomes {"1": TIMESTAMP},
        // keys 1 and "1" collapse to one entry with the later value kept, and any other value
        // passes unchanged.
        return when (o2) {
            is Map<*, *> -> o2.mapKeys { it.key.toString() }.mapValues { sanitizeMap(it.value) }
            ServerTime -> ServerValue.TIMESTAMP
            else -> o2
        }
    }

    /**
     * Returns silently without a room or a signed-in user; the disconnect handler is registered
     * before the direct write, so a drop at any moment after the write still marks the player
     * offline.
     */
    fun publishPresence() {
        val roomId = roomId ?: return
        val userId = getUid() ?: return
        val connection = getDatabase().getReference("rooms/$roomId/players/$userId")

        // Mark this player offline when the connection drops
        connection.onDisconnect().updateChildren(mapOf("online" to false, "seen" to ServerValue.TIMESTAMP))

        // Mark this player online now
        connection.updateChildren(mapOf("online" to true, "seen" to ServerValue.TIMESTAMP))
    }

    /**
     * Top-level keys are kept as given and in insertion order, while each value goes through
     * sanitizeMap, so a top-level ServerTime also becomes a server timestamp.
     */
    fun toSerializableMap(map: Map<String, Any?>): LinkedHashMap<String, Any?> {
        return LinkedHashMap<String, Any?>().apply {
            map.forEach { (k, v) -> put(k, sanitizeMap(v)) }
        }
    }


    var pendingSync = false
    /**
     * Key of the last update pushUpdate sent; it is cleared on leaveRoom so a new room starts
     * fresh.
     */
    var lastSentState: String? = null

    /**
     * Set by leaveRoom when it refreshes the screen and cleared by joinRoom.
     */
    var pendingRoomMode: String? = null
    var roomConnection: DatabaseReference? = null
    /**
     * Guards ensureSignedIn against a second sign-in while one is running.
     */
    var authStarted = false
    var playerReady = false
    var bidCount = 6
    var defaultName = ""
    /**
     * Gates the host takeover in advanceGameState; with it false a non-host never claims the host
     * role.
     */
    var hostTakeoverEnabled = false
    var savedToken: String? = null

    fun getDatabase(): FirebaseDatabase = database.value

    // ── Authentication Methods ──
    fun getUid(): String? {
        // Null before app is set and before any user is signed in.
        if (!::app.isInitialized) return null
        return auth.value.currentUser?.uid
    }

    /** Host only: after a reveal, apply the shown solution and draw the next target, or end the game. */
    fun advanceReveal() {
        val state = gameState ?: return
        val g = state.game ?: return
        val b = g.robots
        if (!isRoomHost || g.phase != "reveal") return

        val ad = b
        val ch = "next${g.roundKey()}"

        // Apply the moves of the shown solution to the robots
        val set = g.solution()
        val revealSettings = if (set != null) {
            parseMoves(set.moves)
        } else null

        val rev = if (revealSettings != null) {
            applyMoves(g.board(), ad, g.targetColor(), revealSettings, g.targetCell()) ?: ad
        } else {
            ad
        }

        val last = drawTarget(g.board(), rev, g.deck)
        val touched = ServerTime
        if (last == null) {
            pushUpdate(mapOf("meta/status" to "over", "game/phase" to "over", "touched" to touched), ch)
        } else {
            val robots = rev.joinToString(",")
            val target = last.first
            val deck = last.second.joinToString(",")
            val round = g.round + 1
            pushUpdate(
                mapOf(
                    "game/robots" to robots,
                    "game/target" to target,
                    "game/deck" to deck,
                    "game/round" to round,
                    "game/phase" to "search",
                    "game/demo" to null,
                    "game/show" to null,
                    "touched" to touched
                ),
                ch
            )
        }
    }

    /**
     * The game number is one more than the previous game's, or 1 when there is none, and it goes
     * into the dedupe key so each new game writes once.
     */
    fun startGame() {
        val state = gameState ?: return
        if (!isRoomHost) return
        val g = state.game
        val number = (if (g != null) g.number else 0) + 1
        val ch = "start$number"
        val silver = state.silver
        val layout = randomLayout(random, state.settings.map)
        val board = buildBoard(layout)
        // placeRobots gets 5 when the room has silver set, else 4.
        val goal = if (silver) 5 else 4
        val start = placeRobots(board, goal, random)
        // The deck passed in is every target index of the new board in shuffled order; the first
        // element of the result is written as the target and the second as the remaining deck.
        val distribution = drawTarget(board, start, board.targets.indices.shuffled(random))!!
        val target = distribution.first
        val deckNames = distribution.second
        val updates = mapOf(
            "no" to number,
            "layout" to layout.encode(),
            "robots" to start.joinToString(","),
            "target" to target,
            "deck" to deckNames.joinToString(","),
            "round" to 1,
            "phase" to "search"
        )
        // Writing "game" as a whole map replaces that child entirely, so demo, show and any other
        // field from the previous game are dropped.
        pushUpdate(
            mapOf(
                "game" to updates,
                "meta/status" to "play",
                "touched" to ServerTime
            ),
            ch
        )
    }

    /**
     * Each call writes at most one update and then returns; every write carries a key built from
     * the round and phase, so pushUpdate drops a repeat call that would make the same change.
     */
    fun advanceGameState() {
        val state = gameState ?: return
        val host = state.host
        val g = state.game
        val me = getUid() ?: return
        val now = getServerTime()

        // Hand the host role to the first other online player if the host has been offline for over 15 seconds
        if (host != me) {
            if (hostTakeoverEnabled) {
                val hostPlayer = state.player(host)
                if (hostPlayer == null || (!hostPlayer.online && now - hostPlayer.lastSeen > 15000L)) {
                    val successor = state.players.firstOrNull { it.uid != host && it.online }
                    if (successor?.uid == me && now - lastHostCheck > 3000L) {
                        lastHostCheck = now
                        pushUpdate(mapOf("meta/host" to me), "host")
                        return
                    }
                }
            }
            return
        }
        if (g == null) return

        val bid = g.demo
        val show = g.show
        val phase = g.phase

        // Nothing below runs unless the room status is "play".
        if (state.status != "play") return

        // End the show when it is stale, finished for 2.5 seconds, or over its time limit
        if (phase == "reveal") {
            // With startedAt 10000, a show ends once now passes 101500 even if it never finished;
            // a finished live show ends 2.5 seconds after its at time, and a show that no longer
            // matches the current reveal ends at once.
            val next = if (show != null) {
                val reveal = state.reveal()
                if (reveal == null) {
                    endShowUpdate()
                } else if (show != reveal) {
                    endShowUpdate()
                } else {
                    val liveShow = state.liveShow()
                    if (liveShow != null && liveShow.done && now >= liveShow.at + 2500L) {
                        endShowUpdate()
                    } else if (now > reveal.startedAt + 91500L) {
                        endShowUpdate()
                    } else {
                        null
                    }
                }
            } else {
                null
            }

            if (next != null) {
                // The key includes the show's start time, so a later show in the same round gets
                // its own key and is not dropped.
                pushUpdate(next, "endshow${g.roundKey()}:${show?.startedAt}")
                return
            }
        } else if (state.settings.isBidding()) {
            // Bidding mode: demonstrate the bids in turn
            val activeBots = state.bids()
            val ai = when {
                phase == "search" -> {
                    // The search ends when every player has settled, or 1.5 seconds after
                    // searchEndsAt; the first bid to demonstrate is searched from index 0, and
                    // finding none ends the round with no solution.
                    if (state.allSettled() || (state.searchEndsAt()?.let { now >= it + 1500L } == true)) {
                        val winnerId = state.nextBidIndex(0, activeBots)
                        if (winnerId != null) {
                            demoUpdate(winnerId, activeBots[winnerId])
                        } else {
                            noSolutionUpdate(g)
                        }
                    } else null
                }

                phase == "demo" && bid != null -> {
                    val botId = bid.uid
                    val numMoves = bid.index
                    // The next candidate is searched from the bid index after the current demo,
                    // and it is used only once the current demo has failed or its player has left.
                    val winnerId = state.nextBidIndex(numMoves + 1, activeBots)
                    val nextDemo = if (winnerId != null) {
                        demoUpdate(winnerId, activeBots[winnerId])
                    } else {
                        noSolutionUpdate(g)
                    }
                    // The current demo is judged as of 1.5 seconds ago
                    if (state.player(botId) != null) {
                        val last = state.demoVerdict(now - 1500L)
                        if (last == null) {
                            null
                        } else {
                            when (last.status) {
                                DemoStatus.PENDING -> null
                                DemoStatus.SOLVED -> solvedUpdate(g, botId, encodeMoves(last.moves))
                                DemoStatus.FAILED -> {
                                    // A timeout failure uses 0, so the next demo starts at once;
                                    // any other failure waits until 2.5 seconds after that attempt
                                    // started, for example an attempt at 50000 holds until now
                                    // reaches 52500.
                                    val stateNow = if (last.reason == FailReason.TIMEOUT) 0L else (state.attempt(numMoves)?.startedAt ?: 0L)
                                    if (now < stateNow + 2500L) null else nextDemo
                                }
                            }
                        }
                    } else nextDemo
                }

                else -> null
            }
            if (ai != null) {
                // Phase and bid index are both in the key, so each demo step of the same round is
                // written separately.
                pushUpdate(ai, "bid${g.roundKey()}:${phase}:${bid?.index}")
                return
            }
        } else {
            // Reveal mode: publish the best solution found once the search is over
            val ai = when {
                phase == "search" -> {
                    if (state.allSettled() || (state.searchEndsAt()?.let { now >= it + 1500L } == true)) {
                        // A null searchResult writes nothing and waits for a later call; a result
                        // with no best entry ends the round with no solution.
                        state.searchResult()?.let {
                            val lastAnswer = it.best
                            if (lastAnswer == null) {
                                noSolutionUpdate(g)
                            } else {
                                solvedUpdate(g, lastAnswer.solution.uid, lastAnswer.solution.moves)
                            }
                        }
                    } else null
                }
                else -> null
            }
            if (ai != null) {
                pushUpdate(ai, "reveal${g.roundKey()}")
                return
            }
        }
    }

    /**
     * Only the player named in the current reveal writes, under showlive/<round key>/<uid>, and at
     * is stamped by the server; a failed write goes to callback and a successful one reports
     * nothing.
     */
    fun submitMoves(moves: ArrayList<StationMove>, done: Boolean, callback: (Exception) -> Unit) {
        val state = gameState ?: return
        val g = state.game ?: return
        val show = state.reveal() ?: return
        val showPlayerId = show.uid
        if (showPlayerId != getUid()) return

        // Publish the moves of the player who is showing
        getDatabase().getReference("rooms/${state.id}/showlive/${g.roundKey()}/${showPlayerId}")
            .setValue(toSerializableMap(mapOf("moves" to encodeMoves(moves), "done" to done, "at" to ServerTime)))
            .addOnFailureListener { callback(it) }
    }

    fun toggleShow(playerId: String, raise: Boolean) {
        val state = gameState ?: return
        val g = state.game ?: return
        // Host only, and only while the phase is reveal.
        if (!isRoomHost || g.phase != "reveal") return

        if (raise) {
            // Start the show and clear the player's raised hand in one update
            if (state.reveal() != null || (!state.hasRaised(playerId) && (playerId != getUid() || !state.canRaise(playerId)))) return
            val raiseKey = "raise/${g.roundKey()}/$playerId"

            val updates = mapOf(
                "game/show" to mapOf("uid" to playerId, "start" to ServerTime, "round" to g.round),
                raiseKey to null,
                "touched" to ServerTime
            )
            // Setting the show and deleting the raised hand in one updateChildren call means the
            // two changes are applied together.
            pushUpdate(updates, "show${g.roundKey()}:$playerId")
        } else {
            val ch = "raise/${g.roundKey()}/${playerId}"
            // Lowering goes straight to writeRoomState, skipping the dedupe key, so it can be
            // repeated for the same player.
            writeRoomState(mapOf(ch to null), null)
        }
    }

    fun raiseHand(raise: Boolean, handler: (Exception) -> Unit) {
        val state = gameState ?: return
        val g = state.game ?: return
        val uid = getUid() ?: return
        // Only raising is checked with canRaise; lowering always writes.
        if (raise && !state.canRaise(uid)) return
        val connection = getDatabase().getReference("rooms/${state.id}")
        val path = "raise/${g.roundKey()}/${uid}"
        // The full raise path is used as the update key, so only this player's entry changes; a
        // null value deletes it.
        val serialized = toSerializableMap(if (raise) mapOf(path to mapOf("at" to ServerTime)) else mapOf(path to null))
        connection.updateChildren(serialized).addOnFailureListener { handler(it) }
    }

    /**
     * Equals local time until clockOffset is set.
     */
    fun getServerTime() = System.currentTimeMillis() + clockOffset

    /** Formats a string resource. */
    fun formatString(id: Int, vararg args: Any): String {
        return app.getString(id, *args)
    }

    /** Leaves the current room; the host who is the last one online removes the whole room. */
    fun leaveRoom(mode: String? = null, refresh: Boolean = true) {
        val id = roomId ?: return
        val myId = getUid()
        val state = gameState
        // The listener is removed before the fields are cleared, so the old room stops delivering
        // snapshots.
        roomListener?.let { listener ->
            roomConnection?.let { connection ->
                connection.removeEventListener(listener)
            }
        }
        roomListener = null
        roomConnection = null

        roomId = null
        gameState = null
        boardState = null
        lastMoveKey = null
        lastTarget = null
        lastBid = null
        lastShow = null
        lastKey = null
        lastSentState = null
        savedToken = null

        // Forgetting lastRoom keeps the saved room from being offered again.
        val prefs = app.getSharedPreferences("online", 0)
        prefs.edit().remove("lastRoom").apply()

        if (myId != null) {
            val connection = getDatabase().getReference("rooms/$id")
            val players = state?.players
            // True only when a snapshot exists and no other player is marked online; a null state
            // removes just this player.
            val isSole = players != null && players.none { it.uid != myId && it.online }
            if (state != null && state.host == myId && isSole) {
                // No one else is online: remove the whole room
                connection.child("players/$myId").onDisconnect().cancel()
                connection.setValue(null)
            } else {
                // Remove only this player
                connection.child("players/$myId").onDisconnect().cancel()
                connection.child("players/$myId").setValue(null)
            }
        }
        // joinRoom passes false so the screen refreshes only after the new room is set.
        if (refresh) {
            pendingRoomMode = mode
            updateActivityUi()
        }
    }

    fun createRoom(avatar: Int, attempt: Int, settings: RoomSettings, uid: String, name: String, callback: (String?) -> Unit, silver: Boolean) {
        // Four characters from a 23-letter alphabet give 23^4 = 279841 possible codes.
        val code = (1..4).map {
            "ACDEFGHJKMNPQRTWXY34679"[random.nextInt(23)]
        }.joinToString("")

        val connection = getDatabase().getReference("rooms/$code")

        val initialRoom = mapOf(
            "touched" to ServerTime,
            "meta" to mapOf(
                "host" to uid,
                "created" to ServerTime,
                "status" to "lobby",
                "silver" to silver,
                "settings" to settings.asMap()
            ),
            "players" to mapOf(
                uid to playerEntry(avatar, name)
            )
        )

        connection.setValue(toSerializableMap(initialRoom))
            .addOnSuccessListener {
                // The room is joined and the screen refreshed before callback(null) reports
                // success.
                joinRoom(code)
                updateActivityUi()
                callback(null)
            }
            .addOnFailureListener {
                // A network failure retries with a fresh random code, up to attempt 6; else the create error.
                RetryFailureListener(attempt, avatar, settings, uid, name, callback, silver).onFailure(it)
            }
    }

    fun ensureSignedIn(onError: (String?) -> Unit, onReady: (String, (String?) -> Unit) -> Unit) {
        // Only one sign-in runs at a time; the flag resets when the action reports back or fails.
        if (authStarted) return
        authStarted = true
        updateActivityUi()

        // Give up if signing in takes longer than 15 seconds
        var failed = false
        // Runs its body at most once while authStarted is true, so the timeout and a late failure
        // cannot both report; onReady gets it so the follow-up action reports errors the same way.
        val fail: (String?) -> Unit = { msg ->
            if (authStarted && !failed) {
                failed = true
                authStarted = false
                updateActivityUi()
                onError(msg)
            }
        }
        // Never removed, so it reports an error after 15 seconds only if authStarted is still true
        // and fail has not run yet.
        mainHandler.postDelayed({ fail(formatString(R.string.online_err_signin)) }, 15000L)
        val onUid: (String?) -> Unit = { uid ->
            if (uid == null) fail(formatString(R.string.online_err_signin)) else onReady(uid, fail)
        }

        val currentUser = auth.value.currentUser
        // A user who is already signed in skips signInAnonymously.
        if (currentUser != null) {
            onUid(currentUser.uid)
            return
        }
        auth.value.signInAnonymously()
            .addOnSuccessListener {
                onUid(it.user?.uid)
            }
            .addOnFailureListener {
                onUid(null)
            }
    }

    fun joinRoom(id: String) {
        // Leave any current room first
        leaveRoom(refresh = false)

        roomId = id
        pendingRoomMode = null
        val prefs = app.getSharedPreferences("online", 0)
        prefs.edit().putString("lastRoom", id).apply()

        val connection = getDatabase().getReference("rooms/$id")
        roomConnection = connection
        val listener = RoomListener()
        listener.roomId = id
        // The listener is attached before presence is published.
        connection.addValueEventListener(listener)
        roomListener = listener

        // Register this player's presence in the room
        publishPresence()
    }

    @get:JvmName("roomHost")
    val isRoomHost: Boolean
        get() {
            val state = gameState
            // False when there is no room state or no host is recorded.
            return state?.host != null && state.host == getUid()
        }

    // ── Networking primitives ──

    fun isNetworkError(e: Exception): Boolean {
        // Any exception whose message contains "network" in any case counts.
        val databaseError = e as? DatabaseException
        if (databaseError != null) {
            val message = databaseError.message
            if (message != null && message.contains("network", ignoreCase = true)) return true
        }
        val message = e.message
        return message != null && message.contains("network", ignoreCase = true)
    }

    fun writeRoomState(updates: Map<String, Any?>, callback: (() -> Unit)?) {
        val id = roomId ?: return
        // Does nothing without a room; callback runs on completion whether the write succeeded or
        // failed.
        getDatabase().getReference("rooms/$id").updateChildren(toSerializableMap(updates)).addOnCompleteListener { callback?.invoke() }
    }

    /** Writes the update unless the same key was the last one sent. */
    fun pushUpdate(updates: Map<String, Any?>, newKey: String) {
        if (lastSentState == newKey) return
        // The key is stored before the write, so after a failed write the same key is dropped
        // until a different key is sent or the room is left.
        lastSentState = newKey
        writeRoomState(updates) {}
    }

    fun updateActivityUi() {
        val activity = this.activity
        if (activity != null && activity.active) {
            activity.refresh()
        }
    }

    // ── Names the screen's callbacks use ──

    /** Cleared by InstanceProvider's else branch. */
    var Instance: Any? = null

    /**
     * Plain-function aliases of the members above, for callers that use these names.
     */
    fun getGameState(): RoomState? = gameState

    fun isRoomHost(): Boolean = isRoomHost

    fun text(id: Int, vararg args: Any): String = formatString(id, *args)

    fun database(): FirebaseDatabase = getDatabase()

    fun prepareUpdate(map: Map<String, Any?>): LinkedHashMap<String, Any?> = toSerializableMap(map)

    /** Signs in, then creates a room with [setup]; [callback] gets null when the room is made, else an error text. */
    fun createRoom(callback: (String?) -> Unit, setup: RoomSetup) {
        ensureSignedIn(callback, RoomQueryAction(setup.name, setup.avatar, setup.config, setup.silver))
    }

    /** OnlineClickListener's form: a failed write is reported to [callback] as the send error text. */
    fun submitMoves(moves: ArrayList<StationMove>, done: Boolean, callback: OnlineResultCallback) =
        submitMoves(moves, done) { ErrorReportListener(callback, 1).onFailure(it) }

    /** leaveRoom() with its defaults, as DialogClickListener calls it. */
    fun leaveRoom(receiver: Any?, mode: String?, mask: Int) = leaveRoom()
}
