/*
 * Tests the online room logic of the OnlineGameManager singleton against the in-memory database.
 * Other players exist only as uid entries written straight into the room tree. Because the manager
 * is one shared object, setUp clears the database, signs out and resets its fields before each
 * test. The helpers build a room, then use oneMoveRound to force a position that one plain move
 * solves and sideMove to find a harmless extra move. The tests drive timing through clockOffset
 * and then call advanceGameState, advanceReveal or startGame.
 */
package app.online

import app.robots.BoardMap
import app.robots.Move
import app.robots.PowerMode
import app.robots.RoomSettings
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import common.encodeMoves
import dev.zalvivex.ricochet.R
import game.DemoStatus
import game.FailReason
import game.ServerTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The room logic on the in-memory database; other players are other uids written into the tree. */
@RunWith(RobolectricTestRunner::class)
class OnlineGameManagerTest {
    /**
     * A singleton, so state left by one test would leak into the next without the resets in setUp.
     */
    private val m = OnlineGameManager
    private val db get() = FirebaseDatabase.getInstance()

    @Before
    fun setUp() {
        // Each test starts from an empty tree and a fresh anonymous sign-in.
        FirebaseDatabase.reset()
        FirebaseAuth.getInstance().signOut()
        m.app = RuntimeEnvironment.getApplication()
        m.roomId = null; m.gameState = null; m.roomListener = null; m.lastSentState = null; m.pendingRoomMode = null
        m.authStarted = false; m.clockOffset = 0; m.lastHostCheck = 0; m.hostTakeoverEnabled = false
    }

    /**
     * Reads the result at once, which relies on the in-memory database completing get()
     * synchronously.
     */
    private fun read(path: String): Any? = db.getReference(path).get().result.getValue()
    /**
     * Passes values through sanitizeMap so that ServerTime markers become server timestamps, as
     * the manager's own writes do.
     */
    private fun put(path: String, value: Any?) { db.getReference(path).setValue(m.sanitizeMap(value)) }
    private fun room() = m.getGameState()!!
    private fun game() = room().game!!
    private fun me() = m.getUid()!!
    private fun key() = game().key
    /**
     * A player entry that counts as online; seen defaults to the server's time of the write.
     */
    private fun online(name: String, seen: Any = ServerTime) = mapOf("name" to name, "online" to true, "seen" to seen)

    /** I host room ROOM and "zz" (after me in key order) is in it too. */
    private fun hostRoom(mode: String = "submit"): String {
        // The room is written with this fresh uid as host, so the join below makes this client the
        // host.
        val uid = FirebaseAuth.getInstance().signInAnonymously().result.user!!.uid
        writeRoom("ROOM", uid, mapOf("zz" to online("Zed")), mode)
        assertNull(join("ROOM"))
        return "ROOM"
    }

    private fun writeRoom(code: String, host: String, players: Map<String, Any?>, mode: String = "submit") = put("rooms/$code", mapOf(
        "touched" to ServerTime, "players" to players, "meta" to mapOf("host" to host, "status" to "lobby", "silver" to false,
            "settings" to RoomSettings(60, mode, BoardMap.STANDARD, PowerMode.OFF).toMap())))

    private fun join(code: String): String? {
        // Starts as "none" rather than null, so assertNull(join(...)) fails if the callback never
        // runs, and succeeds only on a null (success) reply.
        var reply: String? = "none"
        m.ensureSignedIn({ reply = it }, PlayerJoinAction(2, code, "Bea"))
        return reply
    }

    /** Puts the target's robot where one plain move brings it onto a (non-wildcard) target; returns that move. */
    private fun oneMoveRound(code: String): Move {
        m.startGame()
        val g = game(); val b = g.board()
        // Searches targets, then free cells, then the four directions, and takes the first plain
        // move that lands the target's robot on it. Centre cells, target cells and occupied cells
        // are skipped.
        for ((index, t) in b.targets.withIndex()) {
            if (t.isWildcard) continue
            for (cell in 0 until b.cellCount) for (dir in 0..3) {
                if (b.isCentre(cell) || b.targetsByCell[cell] != null || cell in g.robots) continue
                // The robot moved is the one indexed by the target's colour, which the test takes
                // as the matching robot.
                val robots = g.robots.copyOf().also { it[t.color] = cell }
                val move = Move(t.color, dir, 0, 0)
                // Requires the target cell to be empty, so the win comes from the move and not
                // from a robot already standing there.
                if (t.cell !in robots && b.moveRobot(robots, move) == t.cell) {
                    // The round is rewritten under the manager: robots go in as a comma list and
                    // target as the target's index.
                    put("rooms/$code/game/robots", robots.joinToString(","))
                    put("rooms/$code/game/target", index)
                    return move
                }
            }
        }
        error("no one-move position")
    }

    /** A plain move of another robot after which [solution] still solves. */
    private fun sideMove(solution: Move): Move {
        val g = game(); val b = g.board()
        // Tries every other robot in every direction. Moves that are illegal or leave the robot in
        // place are skipped, so the side move always changes the position.
        for (r in g.robots.indices) for (d in 0..3) {
            val after = g.robots.copyOf()
            val to = b.moveRobot(after, Move(r, d, 0, 0))
            if (r == solution.robot || to < 0 || to == after[r]) continue
            after[r] = to
            if (b.moveRobot(after, solution) == g.targetCell()) return Move(r, d, 0, 0)
        }
        error("no side move")
    }

    /**
     * Writes the submission and the pass entry in one call. Passing null for pass writes no pass
     * for that player.
     */
    private fun submit(uid: String, moves: List<Move>, pass: Boolean) = m.writeRoomState(mapOf(
        "subs/${key()}/$uid" to mapOf("moves" to encodeMoves(moves), "at" to ServerTime, "first" to ServerTime),
        "pass/${key()}/$uid" to if (pass) mapOf("at" to ServerTime) else null), null)

    @Test
    fun createRoomWritesTheRoomAndRemovesStaleOnes() {
        val now = System.currentTimeMillis()
        // 22 000 000 ms is just over six hours and 3 600 000 ms is one hour. The asserts below
        // expect only the older room to be removed by createRoom.
        put("rooms/OLD1", mapOf("touched" to now - 22_000_000L))
        put("rooms/NEW1", mapOf("touched" to now - 3_600_000L))
        var reply: String? = "none"
        m.createRoom({ reply = it }, RoomSetup("Ann", 3, RoomSettings(90, "bid", BoardMap.SMALL, PowerMode.OFF), true))
        assertNull(reply)
        val code = m.roomId!!
        // A four-character code drawn from this alphabet.
        assertTrue(code.matches(Regex("[ACDEFGHJKMNPQRTWXY34679]{4}")))
        assertEquals(me(), read("rooms/$code/meta/host"))
        assertEquals("lobby", read("rooms/$code/meta/status"))
        assertEquals(RoomSettings(90, "bid", BoardMap.SMALL, PowerMode.OFF), room().clock)
        assertTrue(room().silver)
        // seen is dropped before comparing because it holds a server time.
        assertEquals(mapOf("name" to "Ann", "avatar" to 3L, "online" to true), (read("rooms/$code/players/${me()}") as Map<*, *>) - "seen")
        assertNull(read("rooms/OLD1"))
        assertEquals(now - 3_600_000L, read("rooms/NEW1/touched"))
    }

    @Test
    fun joinByCodeWritesThePlayerAndAnUnknownCodeFails() {
        writeRoom("ABCD", "h0", mapOf("h0" to online("Hal")))
        assertNull(join("ABCD"))
        assertEquals("ABCD", m.roomId)
        assertEquals("ABCD", m.app.getSharedPreferences("online", 0).getString("lastRoom", null))
        assertEquals(15L, read("rooms/ABCD/players/${me()}/app"))
        // Sorting on uid != "h0" puts the host first, since false orders before true.
        assertEquals(listOf("Hal", "Bea"), room().players.sortedBy { it.uid != "h0" }.map { it.name })
        assertFalse(m.isRoomHost())

        // An unknown code leaves no room behind and reports the room-gone text through
        // pendingRoomMode.
        join("ZZZZ")
        assertNull(m.roomId)
        assertNull(read("rooms/ZZZZ"))
        assertEquals(m.text(R.string.online_err_room_gone), m.pendingRoomMode)
    }

    @Test
    fun snapshotsBecomeTheRoomStateAndADeletedRoomClearsIt() {
        val code = hostRoom("bid")
        m.startGame()
        val t = System.currentTimeMillis()
        put("rooms/$code/bids/${key()}/zz", mapOf("n" to 7, "at" to t, "first" to t))
        put("rooms/$code/pass/${key()}/zz", mapOf("at" to t + 1))
        assertEquals(listOf(me(), "zz"), room().players.map { it.uid })
        assertTrue(room().clock.bidding)
        // Bid t and pass t + 1 are written; the deadline asserted is the bid's time plus the 60
        // written in the room settings, 60 000 ms.
        assertEquals("1_1", key())
        assertEquals("Zed", room().bidOf("zz")!!.name)
        assertTrue(room().isDone("zz"))
        assertFalse(room().isDone(me()))
        assertEquals(t + 60_000L, room().deadline())

        // Deleting the whole room must clear both the snapshot and the room id.
        put("rooms/$code", null)
        assertNull(m.gameState)
        assertNull(m.roomId)
    }

    @Test
    fun hostStartsARoundAndOthersCannot() {
        val code = hostRoom()
        m.startGame()
        val g = game()
        assertEquals("play", room().status)
        assertEquals("search", g.phase)
        assertEquals(4, g.robots.toSet().size)
        // One target is dealt as the start and the rest stay in the deck, so the deck holds all
        // targets but one.
        assertEquals(g.board().targets.size - 1, g.deck.size)
        assertFalse(g.startIndex in g.deck)
        assertTrue(g.robots.none { g.board().isCentre(it) || g.board().targetsByCell[it] != null })

        // Moves the host role to zz, so this client's second startGame must leave the round number
        // at 1.
        put("rooms/$code/meta/host", "zz")
        m.lastSentState = null
        m.startGame()
        assertEquals(1, game().number)
        // A player's own entry can still be written without being host.
        m.writeRoomState(mapOf("players/${me()}/again" to true), null)
        assertTrue(room().player(me())!!.again)
    }

    @Test
    fun submitModeRevealsTheBestValidSolution() {
        val code = hostRoom()
        val solution = oneMoveRound(code)
        // zz passes with a side move that does not solve, so only this client's one-move solution
        // is valid.
        submit("zz", listOf(sideMove(solution)), pass = true)
        submit(me(), listOf(solution), pass = true)
        m.advanceGameState()
        assertEquals("reveal", game().phase)
        assertEquals(me(), read("rooms/$code/game/result/winner"))
        assertEquals(encodeMoves(listOf(solution)), game().solution()!!.prefix)
    }

    @Test
    fun searchEndsWhenAllAreDoneOrAtTheDeadlineAndLateOrLongerSolutionsLose() {
        val code = hostRoom()
        val solution = oneMoveRound(code)
        val t = System.currentTimeMillis()
        // A two-move solution submitted in time, against zz's one-move solution that arrives 60
        // 001 ms after t.
        val long = encodeMoves(listOf(sideMove(solution), solution))
        put("rooms/$code/subs/${key()}/${me()}", mapOf("moves" to long, "at" to t, "first" to t))
        put("rooms/$code/subs/${key()}/zz", mapOf("moves" to encodeMoves(listOf(solution)), "at" to t + 60_001, "first" to t + 60_001))
        // zz's late entry is ignored, so the longer solution from this client wins.
        assertEquals(me(), room().searchResult()!!.best!!.submission.uid)
        // Bringing zz's time inside the window makes its shorter solution the best.
        put("rooms/$code/subs/${key()}/zz/at", t + 5)
        assertEquals("zz", room().searchResult()!!.best!!.submission.uid)

        // The offset makes local time plus offset equal t + 61 000. The search phase is still
        // running at that point and has ended by t + 61 600.
        m.clockOffset = t + 61_000 - System.currentTimeMillis()
        m.advanceGameState()
        assertEquals("search", game().phase)
        m.clockOffset = t + 61_600 - System.currentTimeMillis()
        m.advanceGameState()
        assertEquals("zz", read("rooms/$code/game/result/winner"))
    }

    @Test
    fun bidModeDemonstratesTheBidsInOrder() {
        val code = hostRoom("bid")
        val solution = oneMoveRound(code)
        val t = System.currentTimeMillis()
        // zz bids 1 at t and this client bids 2 at t + 10, so zz demonstrates first.
        put("rooms/$code/bids/${key()}/zz", mapOf("n" to 1, "at" to t, "first" to t))
        put("rooms/$code/bids/${key()}/${me()}", mapOf("n" to 2, "at" to t + 10, "first" to t + 10))
        m.clockOffset = 61_600
        m.advanceGameState()
        assertEquals("zz", room().demo()!!.uid)

        m.clockOffset = 0
        // zz gives up at demo slot 0. The demo stays with zz at offset 0 and passes to this client
        // with 2 600 ms added.
        put("rooms/$code/demolive/${key()}/0", mapOf("moves" to "", "gaveUp" to true, "at" to ServerTime))
        m.advanceGameState()
        assertEquals("zz", room().demo()!!.uid)
        m.clockOffset = 2_600
        m.advanceGameState()
        assertEquals(me(), room().demo()!!.uid)

        // Slot 1 is this client's demo; its one-move solution ends the round in reveal.
        put("rooms/$code/demolive/${key()}/1", mapOf("moves" to encodeMoves(listOf(solution)), "at" to ServerTime))
        m.advanceGameState()
        assertEquals("reveal", game().phase)
        assertEquals(me(), read("rooms/$code/game/result/winner"))
    }

    @Test
    fun validBidsKeepTheWindowAndRangeAndSortByCountTimeAndUid() {
        val code = hostRoom("bid")
        m.startGame()
        val t = System.currentTimeMillis()
        // "late" is 60 001 ms after t and "zero" bids 0; the expected result drops both. The rest
        // sort by count, then by time: gone (2, t + 1), me (2, t + 5), zz (3).
        for ((uid, n, at) in listOf(Triple("zz", 3, t), Triple(me(), 2, t + 5), Triple("gone", 2, t + 1), Triple("late", 1, t + 60_001), Triple("zero", 0, t)))
            put("rooms/$code/bids/${key()}/$uid", mapOf("n" to n, "at" to at, "first" to at))
        val bids = room().bids()
        assertEquals(listOf("gone", me(), "zz"), bids.map { it.uid })
        assertEquals(1, room().nextBidIndex(0, bids))
    }

    @Test
    fun eachDemoVerdict() {
        val code = hostRoom("bid")
        val solution = oneMoveRound(code)
        val side = sideMove(solution)
        put("rooms/$code/game/phase", "demo")
        put("rooms/$code/game/demo", mapOf("idx" to 0, "uid" to me(), "bid" to 1, "start" to ServerTime))
        fun verdict(moves: List<Move>?, gaveUp: Boolean = false, later: Long = 0): Pair<DemoStatus, FailReason?> {
            // "x" is not valid move text, so moves = null stands for an unreadable demo.
            put("rooms/$code/demolive/${key()}/0", mapOf("moves" to (moves?.let { encodeMoves(it) } ?: "x"), "gaveUp" to gaveUp, "at" to ServerTime))
            return room().checkDemo(m.getServerTime() + later)!!.let { it.status to it.reason }
        }
        assertEquals(DemoStatus.SOLVED to null, verdict(listOf(solution)))
        // A correct ending after a bid of 1 takes two moves, which is too many. Solving on the
        // first move and then moving again is instead INVALID.
        assertEquals(DemoStatus.FAILED to FailReason.TOO_MANY, verdict(listOf(side, solution)))
        assertEquals(DemoStatus.FAILED to FailReason.INVALID, verdict(null))
        assertEquals(DemoStatus.FAILED to FailReason.INVALID, verdict(listOf(solution, side)))
        assertEquals(DemoStatus.FAILED to FailReason.GAVE_UP, verdict(emptyList(), gaveUp = true))
        // An empty demo that has not given up stays PENDING until 61 000 ms later, when it becomes
        // TIMEOUT.
        assertEquals(DemoStatus.PENDING to null, verdict(emptyList()))
        assertEquals(DemoStatus.FAILED to FailReason.TIMEOUT, verdict(emptyList(), later = 61_000))
    }

    @Test
    fun raiseShowAndNextTarget() {
        val code = hostRoom()
        val solution = oneMoveRound(code)
        val before = game()
        // zz solves and this client submits nothing, so zz wins the reveal. This client then
        // raises a hand and shows its own solution.
        submit("zz", listOf(solution), pass = true)
        submit(me(), emptyList(), pass = true)
        m.advanceGameState()
        m.raiseHand(true) {}
        assertTrue(room().hasRaised(me()))
        m.toggleShow(me(), true)
        assertEquals(me(), room().reveal()!!.uid)
        assertFalse(room().hasRaised(me()))
        m.submitMoves(arrayListOf(solution), true) {}
        assertEquals(encodeMoves(listOf(solution)), room().liveShow()!!.moves)
        // The round's winner scores, not the player who showed.
        assertEquals(listOf(1, 0), listOf("zz", me()).map { room().score(it) })
        m.advanceGameState()
        assertTrue(room().reveal() != null)
        // With 2 600 ms added, the show is no longer kept, so reveal() becomes null.
        m.clockOffset = 2_600
        m.advanceGameState()
        assertNull(room().reveal())

        m.advanceReveal()
        val next = game()
        assertEquals(2, next.round)
        assertEquals("search", next.phase)
        // The next round starts from the robots as they ended: the solving robot stands on the old
        // target's cell.
        assertEquals(before.targetCell(), next.robots[solution.robot])
        assertNotEquals(before.startIndex, next.startIndex)
    }

    @Test
    fun anEmptyDeckEndsTheGame() {
        val code = hostRoom()
        m.startGame()
        put("rooms/$code/game/phase", "reveal")
        // An empty deck string means no target is left to draw, so advanceReveal ends the game as
        // over.
        put("rooms/$code/game/deck", "")
        m.advanceReveal()
        assertEquals("over", room().status)
    }

    @Test
    fun leaveRemovesMeAndTheLastOneOnlineRemovesTheRoom() {
        val code = hostRoom()
        val uid = me()
        // zz stays online, so leaving removes only this client's entry and the remembered
        // lastRoom.
        m.leaveRoom()
        assertNull(read("rooms/$code/players/$uid"))
        assertEquals("Zed", read("rooms/$code/players/zz/name"))
        assertNull(m.roomId)
        assertNull(m.app.getSharedPreferences("online", 0).getString("lastRoom", null))

        // A room with no other players; when its only member leaves, the whole room is removed.
        writeRoom("SOLO", uid, emptyMap())
        join("SOLO")
        m.leaveRoom()
        assertNull(read("rooms/SOLO"))
    }

    @Test
    fun hostTakeoverAfter15sOfflineByTheFirstOtherOnlinePlayer() {
        val t = System.currentTimeMillis()
        // h0 is offline but seen 10 000 ms ago, so it keeps the host role.
        writeRoom("HOST", "h0", mapOf("h0" to mapOf("name" to "Hal", "online" to false, "seen" to t - 10_000), "zz" to online("Zed")))
        join("HOST")
        m.advanceGameState()
        assertEquals("h0", room().host)
        // At 16 000 ms h0 is past the 15 s limit, but the online player "00" comes first in key
        // order, so this client does not take over.
        put("rooms/HOST/players/h0/seen", t - 16_000)
        put("rooms/HOST/players/00", online("First"))
        m.advanceGameState()
        assertEquals("h0", room().host)
        // Once "00" is gone, this client is the first online player in key order ahead of zz and
        // becomes host.
        put("rooms/HOST/players/00", null)
        m.advanceGameState()
        assertEquals(me(), room().host)
    }
}
