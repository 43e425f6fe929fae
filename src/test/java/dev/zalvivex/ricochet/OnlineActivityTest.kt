/*
 * Robolectric tests of the online game screen, driven through its real views, touch events,
 * dialogs and menus against the FirebaseDatabase and FirebaseAuth instances it uses. Before each
 * test, clean wipes the database and sign-in and resets the fields of the shared OnlineGameManager
 * object, which outlives each activity. Helpers write room data as another device would
 * (writeRoom, put, dealRound), then idle the main looper so the activity's listeners run before
 * the test reads back what the activity wrote under rooms/<code>. Order matters: hostRoom or join
 * must put the manager in a room before code, key or dealRound are used, since they read its room
 * and round and throw when these are null.
 */
package dev.zalvivex.ricochet

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.moves.MoveCodec
import app.online.OnlineGameManager
import app.robots.BoardMap
import app.robots.GameState
import app.robots.Move
import app.robots.PickMode
import app.robots.PlayerProfile
import app.robots.PowerMode
import app.ui.helpers.ProfileUtil
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import dev.zalvivex.ricochet.ui.BoardView
import dev.zalvivex.ricochet.ui.PlayerBarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import rules.OfflineRules
import java.time.Duration
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class OnlineActivityTest {

    /**
     * A getter, so each access calls getInstance again rather than holding one instance across the
     * reset in clean.
     */
    private val db get() = FirebaseDatabase.getInstance()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun clean() {
        // OnlineGameManager is one shared object, so without this each test would start inside the
        // previous test's room, with its sign-in flag, activity and clock offset.
        FirebaseDatabase.reset()
        FirebaseAuth.getInstance().signOut()
        OnlineGameManager.apply {
            roomId = null; gameState = null; roomListener = null; roomConnection = null; pendingRoomMode = null
            authStarted = false; lastSentState = null; bidCount = 6; activity = null; clockOffset = 0L
        }
    }

    /**
     * Runs the tasks queued on the main looper, and with ms > 0 also moves its clock on, so
     * delayed posts such as animations and timed phase changes fire.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Saves the profile before the activity is built, so the new screen starts with it; avatar 2
     * and the last PickMode stay fixed, and only name and autoHand vary.
     */
    private fun open(name: String, autoHand: Boolean = false): OnlineActivity {
        ProfileUtil.updateProfile(app) { PlayerProfile(name, 2, PickMode.entries.last(), autoHand) }
        val a = Robolectric.buildActivity(OnlineActivity::class.java).setup().get()
        idle()
        return a
    }

    private fun click(a: OnlineActivity, id: Int) {
        a.findViewById<View>(id).performClick()
        idle()
    }

    private fun text(a: OnlineActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun shown(a: OnlineActivity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Takes the Task's result at once, so this relies on get being complete when it returns; whole
     * numbers read back as Long, hence the 2L, 4L and 90L in the assertions.
     */
    private fun read(path: String): Any? = db.getReference(path).get().result.getValue()

    /**
     * Idling after the write lets the activity's listeners see the change before the next
     * assertion.
     */
    private fun put(path: String, value: Any?) {
        db.getReference(path).setValue(value)
        idle()
    }

    /**
     * These throw when there is no room, no sign-in or no dealt round; key is the round's key
     * under which subs, bids, pass, raise and the live streams are stored.
     */
    private val code get() = OnlineGameManager.roomId!!
    private val me get() = OnlineGameManager.getUid()!!
    private val key get() = OnlineGameManager.gameState!!.state!!.key

    /** Writes room KMNP of [host] with Bob in it, as another device would. */
    private fun writeRoom(host: String, mode: String = "submit") = put("rooms/KMNP", mapOf(
        "touched" to 1L,
        "meta" to mapOf("host" to host, "status" to "lobby", "silver" to false,
            "settings" to mapOf("timer" to 60, "mode" to mode, "map" to "large", "power" to "off")),
        "players" to mapOf("bob" to mapOf("name" to "Bob", "online" to true, "seen" to System.currentTimeMillis())),
    ))

    /**
     * Submits through the keyboard's Go action, not a button, with the text exactly as typed, so
     * case and length are left to the activity to check.
     */
    private fun join(a: OnlineActivity, typed: String) {
        val input = a.findViewById<EditText>(R.id.onlineCode)
        input.setText(typed)
        input.onEditorAction(EditorInfo.IME_ACTION_GO)
        idle()
    }

    /** Ann is the host of room KMNP, with Bob in it. */
    private fun hostRoom(autoHand: Boolean = false): OnlineActivity {
        // Signing in first gives the uid that writeRoom records as host, so Ann, signed in under
        // it, joins room KMNP as its host.
        val uid = FirebaseAuth.getInstance().signInAnonymously().result.user!!.uid
        writeRoom(uid)
        val a = open("Ann", autoHand)
        join(a, "KMNP")
        return a
    }

    /**
     * A dialog must be open: getLatestAlertDialog gives null when none was shown.
     */
    private fun dialogOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun menu(a: OnlineActivity, item: Int) {
        // Calls the popup's click listener with the item of this id, as a tap would; ids 1, 2 and
        // 3 open the rules, finish the game and leave the room in the tests below.
        click(a, R.id.roomMenu)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        idle()
    }

    /**
     * Writes a round into the room whose target robot reaches the target in one plain move;
     * returns that robot and the move's direction, then another robot's move that does not solve.
     */
    private fun dealRound(mode: String): List<Int> {
        // The mode is written first, so the round lands in a room already set to submit or bid.
        put("rooms/$code/meta/settings/mode", mode)
        // Tries seeds 3, 4, 5 and on until the target is not a wildcard, so t.color names one
        // robot, used as r; fixed seeds make the round the same on every run.
        val g = generateSequence(3) { it + 1 }
            .map { OfflineRules.create(Random(it), false, BoardMap.STANDARD, PowerMode.OFF) }
            .first { !it.target!!.isWildcard }
        val b = g.board
        val t = g.target!!
        val r = t.color
        val robots = g.robots.copyOf()
        var dir = -1
        // Puts robot r on the first cell from 0 that is not the target, not a centre cell, not
        // held by another robot, and from which some direction stops it on the target. The any
        // block writes each candidate into robots and sets dir as a side effect, so on success dir
        // is the solving direction; the outer assignment then puts r on c, whatever the trial
        // moves left in the array. If no cell fits, first throws.
        robots[r] = (0 until b.cellCount).first { c ->
            c != t.cell && !b.isCentre(c) && robots.indices.none { it != r && robots[it] == c } &&
                (0..3).any { robots[r] = c; dir = it; b.moveRobot(robots, Move(r, it, 0, 0)) == t.cell }
        }
        // Lists are stored comma-joined, as startMoveUndoResetAndAgain checks for robots; the
        // round starts as number 1 in the search phase.
        val round = mapOf(
            "no" to 1, "layout" to g.layout.toCode(), "robots" to robots.joinToString(","), "target" to g.targetIndex,
            "deck" to g.deck.joinToString(","), "round" to 1, "phase" to "search",
        )
        // Game and status are written together in one update call, so the round is already in
        // place when the status reads play.
        db.getReference("rooms/$code").updateChildren(mapOf("game" to round, "meta/status" to "play"))
        idle()
        // The next robot index, wrapping after the last, so with four robots r = 3 gives 0.
        val other = (r + 1) % robots.size
        // copyOf keeps trial moves from altering robots; a negative result or the robot's own cell
        // means it does not move that way, so otherDir is the first direction that really moves
        // it.
        val otherDir = (0..3).first { b.moveRobot(robots.copyOf(), Move(other, it, 0, 0)).let { to -> to >= 0 && to != robots[other] } }
        return listOf(r, dir, other, otherDir)
    }

    /**
     * Throws if no game is running, so use it only after a round is started or dealt.
     */
    private fun game(a: OnlineActivity): GameState = a.getCurrentGame()!!

    /** Swipes [robot] on the board in [dir] (0 up, 1 right, 2 down, 3 left) and lets the move animate. */
    private fun swipe(a: OnlineActivity, robot: Int, dir: Int) {
        // Lays the window out at a fixed 480 by 1600 px so the board has a known width from which
        // the cell size is taken.
        val root = a.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 1600)
        val board = a.findViewById<BoardView>(R.id.board)
        val n = game(a).board.size
        val cell = board.width / n.toFloat()
        val at = game(a).robots[robot]
        // If the board got 480 px and is 16 cells wide, each cell is 30 px; a robot on cell 35
        // sits at column 3, row 2 and is touched at (105, 75).
        val x = (at % n + 0.5f) * cell
        val y = (at / n + 0.5f) * cell
        // Indexed by dir; each drag is two cells long, so a swipe right from (105, 75) ends at
        // (165, 75) with 30 px cells.
        val dx = floatArrayOf(0f, 2f, 0f, -2f)[dir] * cell
        val dy = floatArrayOf(-2f, 0f, 2f, 0f)[dir] * cell
        // Only down and up are sent, 50 ms apart, with no move events between them.
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        board.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0))
        idle(2000)
    }

    /**
     * Every child of the bar must be a TextView, or the cast throws; the tests search these texts
     * for lines such as "Ann: 0" in any order.
     */
    private fun seatTexts(a: OnlineActivity): List<String> {
        val bar = a.findViewById<PlayerBarView>(R.id.playerBar)
        return (0 until bar.childCount).map { (bar.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun createRoomWithTheProfileName() {
        // An empty profile name must stop room creation with an error and leave no room.
        val a = open("")
        click(a, R.id.onlineCreate)
        assertEquals(a.getString(R.string.online_err_name), text(a, R.id.onlineError))
        assertNull(OnlineGameManager.roomId)

        // A fresh activity, built after the profile update, must create the room with name Ann,
        // avatar 4 and Ann as host.
        ProfileUtil.updateProfile(a) { PlayerProfile("Ann", 4, PickMode.entries.last(), false) }
        val b = Robolectric.buildActivity(OnlineActivity::class.java).setup().get()
        idle()
        click(b, R.id.onlineCreate)
        assertEquals("Ann", read("rooms/$code/players/$me/name"))
        assertEquals(4L, read("rooms/$code/players/$me/avatar"))
        assertEquals(me, read("rooms/$code/meta/host"))
        assertTrue(shown(b, R.id.roomPanel))
        assertFalse(shown(b, R.id.startPanel))
        assertEquals(b.getString(R.string.online_room_code, code), text(b, R.id.roomCode))
        // single() also fails unless Ann holds the only seat.
        assertTrue(seatTexts(b).single().contains("Ann: 0"))
        // The lobby shows the room's settings: submit mode, 60 s, standard map.
        assertTrue(b.findViewById<LinearLayout>(R.id.setMode).getChildAt(0).isSelected)
        assertTrue(b.findViewById<LinearLayout>(R.id.setTimer).getChildAt(2).isSelected)
        assertTrue(b.findViewById<LinearLayout>(R.id.setMap).getChildAt(1).isSelected)
    }

    @Test
    fun joinByCodeRejoinAndShare() {
        writeRoom("bob", "bid")
        val a = open("Ann")
        // "km" is refused as a bad code, "QQQQ" as a missing room without creating it, and
        // lower-case "kmnp" joins KMNP.
        join(a, "km")
        assertEquals(a.getString(R.string.online_err_code), text(a, R.id.onlineError))
        join(a, "QQQQ")
        assertEquals(a.getString(R.string.online_err_room_gone), text(a, R.id.onlineError))
        assertNull(read("rooms/QQQQ"))
        join(a, "kmnp")
        assertEquals("KMNP", OnlineGameManager.roomId)
        assertEquals("Ann", read("rooms/KMNP/players/$me/name"))
        // Bob, already in the room, and Ann must each have a seat with 0 points.
        assertEquals(listOf(true, true), listOf("Bob", "Ann").map { n -> seatTexts(a).any { it.contains("$n: 0") } })
        // A guest sees the host's settings, disabled, with the hint.
        assertTrue(a.findViewById<LinearLayout>(R.id.setMode).getChildAt(1).isSelected)
        // KMNP was written in bid mode, so mode child 1 is selected; as a guest Ann cannot change
        // the map and gets no start button.
        assertFalse(a.findViewById<LinearLayout>(R.id.setMap).getChildAt(2).isEnabled)
        assertTrue(shown(a, R.id.setHint))
        assertFalse(shown(a, R.id.roomStart))

        click(a, R.id.roomShare)
        // Share starts a chooser that wraps a send intent whose text holds the code.
        val chooser = shadowOf(a).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("KMNP"))

        // Back later with the room remembered: the rejoin button joins it again.
        OnlineGameManager.roomId = null
        OnlineGameManager.gameState = null
        // The remembered room is the lastRoom key in the "online" preferences; refreshUi must then
        // offer rejoin.
        a.getSharedPreferences("online", 0).edit().putString("lastRoom", "KMNP").commit()
        a.refreshUi()
        assertTrue(shown(a, R.id.onlineRejoin))
        click(a, R.id.onlineRejoin)
        assertEquals("KMNP", OnlineGameManager.roomId)
        assertTrue(shown(a, R.id.roomPanel))
    }

    @Test
    fun hostSetsTheLobbySettings() {
        val a = hostRoom()
        a.findViewById<LinearLayout>(R.id.setMode).getChildAt(1).performClick()
        a.findViewById<LinearLayout>(R.id.setTimer).getChildAt(3).performClick()
        a.findViewById<LinearLayout>(R.id.setMap).getChildAt(0).performClick()
        a.findViewById<LinearLayout>(R.id.setPower).getChildAt(2).performClick()
        // The silver checkbox is stored in meta/silver, apart from the settings map.
        a.findViewById<CheckBox>(R.id.setSilver).performClick()
        idle()
        // By child index: mode 1 gives bid, timer 3 gives 90, map 0 gives small and power 2 gives
        // random.
        assertEquals(mapOf("timer" to 90L, "mode" to "bid", "map" to "small", "power" to "random"), read("rooms/$code/meta/settings"))
        assertEquals(true, read("rooms/$code/meta/silver"))
        assertTrue(a.findViewById<LinearLayout>(R.id.setTimer).getChildAt(3).isSelected)
        // The hint shown to guests is hidden for the host.
        assertFalse(shown(a, R.id.setHint))
        // They are the host's defaults for the next room.
        val prefs = a.hostPrefs()
        assertEquals(listOf(90, "bid", "small", "random", true), listOf(prefs.getInt("hostTimer", 0),
            prefs.getString("hostMode", null), prefs.getString("hostMap", null), prefs.getString("hostPower", null),
            prefs.getBoolean("hostSilver", false)))
    }

    @Test
    fun startMoveUndoResetAndAgain() {
        val a = hostRoom()
        // Starting writes status play and shows the game panel.
        click(a, R.id.roomStart)
        assertEquals("play", read("rooms/$code/meta/status"))
        assertTrue(shown(a, R.id.gamePanel))
        // The robots the host dealt into the room must be the ones the local game shows, in the
        // same comma-joined form.
        val robots = read("rooms/$code/game/robots") as String
        assertEquals(robots, game(a).robots.joinToString(","))

        val start = game(a).robots.copyOf()
        // The first direction in which robot 0 really moves from its start, so the swipe must add
        // one history entry.
        val dir = (0..3).first { game(a).board.moveRobot(start.copyOf(), Move(0, it, 0, 0)).let { to -> to >= 0 && to != start[0] } }
        swipe(a, 0, dir)
        assertEquals(1, game(a).history.size)
        assertNotEquals(start[0], game(a).robots[0])
        click(a, R.id.gameUndo)
        // Undo animates as well, so the looper runs on before positions are checked.
        idle(2000)
        assertEquals(start.toList(), game(a).robots.toList())
        swipe(a, 0, dir)
        // After reset both history and positions are checked without waiting.
        click(a, R.id.gameReset)
        assertEquals(0, game(a).history.size)
        assertEquals(start.toList(), game(a).robots.toList())

        // A guest in a finished game asks for another one.
        put("rooms/$code/meta/host", "bob")
        put("rooms/$code/meta/status", "over")
        assertTrue(shown(a, R.id.roomAgain))
        click(a, R.id.roomAgain)
        assertEquals(true, read("rooms/$code/players/$me/again"))
    }

    @Test
    fun submitTooLateNotShorterAndPass() {
        val a = hostRoom(autoHand = true)
        val (robot, dir, other, otherDir) = dealRound("submit")
        swipe(a, robot, dir)
        // solved after a single swipe confirms dealRound built a one-move solution.
        assertTrue(game(a).solved)
        // Bob's first answer came long ago, so the time is up.
        put("rooms/$code/subs/$key/bob", mapOf("moves" to "", "at" to 1L, "first" to 1L))
        click(a, R.id.gameSubmit)
        assertEquals(a.getString(R.string.online_err_too_late), ShadowToast.getTextOfLatestToast())
        // A refused submission writes nothing under Ann's uid.
        assertNull(read("rooms/$code/subs/$key/$me"))

        // With Bob's answer removed the same submission is accepted; its moves are stored encoded
        // by MoveCodec, and a pass with a Long time is written too.
        put("rooms/$code/subs/$key/bob", null)
        click(a, R.id.gameSubmit)
        assertEquals(MoveCodec.encode(listOf(Move(robot, dir, 0, 0))), read("rooms/$code/subs/$key/$me/moves"))
        assertTrue(read("rooms/$code/pass/$key/$me/at") is Long)
        // Submitting the same one-move solution again is refused, as it is not shorter than 1.
        click(a, R.id.gameSubmit)
        assertEquals(a.getString(R.string.online_err_not_shorter, 1), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bidDemoAndWatching() {
        val a = hostRoom()
        val (robot, dir, other, otherDir) = dealRound("bid")
        assertTrue(shown(a, R.id.bidRow))
        // From the bidCount of 6 set in clean, one minus and two plus give 7.
        click(a, R.id.bidMinus)
        click(a, R.id.bidPlus)
        click(a, R.id.bidPlus)
        assertEquals(a.getString(R.string.online_bid_value, 7), text(a, R.id.bidValue))
        // Tapping the value opens a dialog whose view is an EditText; typing 2 and pressing OK
        // stores bid 2, read back as Long.
        click(a, R.id.bidValue)
        (shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as EditText).setText("2")
        dialogOk()
        assertEquals(2L, read("rooms/$code/bids/$key/$me/n"))

        // Bob bids 3 and both are done: the host starts Ann's demo, the lowest bid.
        val now = System.currentTimeMillis()
        put("rooms/$code/bids/$key/bob", mapOf("n" to 3, "at" to now, "first" to now))
        put("rooms/$code/pass/$key/bob", mapOf("at" to now + 1))
        put("rooms/$code/pass/$key/$me", mapOf("at" to now + 1))
        // 300 ms of looper time lets the host react to both passes and write game/demo.
        idle(300)
        assertEquals(me, read("rooms/$code/game/demo/uid"))
        // Ann's demo moves the other robot, so it does not solve; demolive entries are numbered by
        // demo order, 0 for Ann's and 1 for Bob's below.
        swipe(a, other, otherDir)
        val live = "rooms/$code/demolive/$key/0"
        assertEquals(MoveCodec.encode(listOf(Move(other, otherDir, 0, 0))), read("$live/moves"))
        // Done on an unsolved board needs OK in a dialog, then records gaveUp.
        click(a, R.id.gameDone)
        dialogOk()
        assertEquals(true, read("$live/gaveUp"))

        // Ann gave up, so 2.5 s later (by the server's clock) Bob's demo follows; Ann watches his moves.
        OnlineGameManager.clockOffset = 3000L
        idle(300)
        assertEquals("bob", read("rooms/$code/game/demo/uid"))
        // While Bob demonstrates, Ann may not move.
        assertFalse(a.canPlayMove())
        val start = game(a).robots.copyOf()
        // Bob's streamed moves in slot 1 are replayed on Ann's board; after 1 s the other robot
        // must sit where moveRobot puts it from the start.
        put("rooms/$code/demolive/$key/1", mapOf("moves" to MoveCodec.encode(listOf(Move(other, otherDir, 0, 0))), "at" to now))
        idle(1000)
        assertEquals(game(a).board.moveRobot(start, Move(other, otherDir, 0, 0)), game(a).robots[other])
        // The status names Bob and his bid of 3.
        assertEquals(a.getString(R.string.online_status_demo, "Bob", 3), text(a, R.id.roomStatus))
    }

    @Test
    fun revealShowAndNext() {
        val a = hostRoom()
        val (robot, dir) = dealRound("submit")
        // Next in the search phase turns it to reveal rather than dealing a new round.
        click(a, R.id.gameNext)
        assertEquals("reveal", read("rooms/$code/game/phase"))
        // Bob raises a hand; the host lets him show by tapping his row.
        put("rooms/$code/raise/$key/bob", mapOf("at" to System.currentTimeMillis()))
        // Bob's seat is found by name rather than by a fixed position.
        val bob = seatTexts(a).indexOfFirst { it.contains("Bob") }
        assertTrue(seatTexts(a)[bob].contains(a.getString(R.string.online_seat_hand)))
        a.findViewById<PlayerBarView>(R.id.playerBar).getChildAt(bob).performClick()
        idle()
        assertEquals("bob", read("rooms/$code/game/show/uid"))
        val moves = MoveCodec.encode(listOf(Move(robot, dir, 0, 0)))
        // A showlive entry with done false streams Bob's moves; once replayed, Ann's game is
        // solved.
        put("rooms/$code/showlive/$key/bob", mapOf("moves" to moves, "done" to false, "at" to System.currentTimeMillis()))
        idle(1000)
        assertTrue(game(a).solved)
        assertEquals(a.getString(R.string.online_status_show, "Bob"), text(a, R.id.roomStatus))
        // Removing game/show ends Bob's showing before Ann raises her own hand.
        put("rooms/$code/game/show", null)

        // The host shows a solution of its own, then goes on to the next target.
        click(a, R.id.gameRaise)
        assertTrue(a.isLocalClaimant())
        swipe(a, robot, dir)
        // The host's swipe is streamed under its own uid with the same encoding as Bob's.
        assertEquals(moves, read("rooms/$code/showlive/$key/$me/moves"))
        click(a, R.id.gameDone)
        assertEquals(true, read("rooms/$code/showlive/$key/$me/done"))
        // Next in reveal needs OK in a dialog, then writes round 2 back in the search phase.
        click(a, R.id.gameNext)
        dialogOk()
        assertEquals(2L, read("rooms/$code/game/round"))
        assertEquals("search", read("rooms/$code/game/phase"))
    }

    @Test
    fun menuFinishLeaveAndPlayerBar() {
        val a = hostRoom()
        dealRound("bid")
        assertEquals(listOf(true, true), listOf("Ann", "Bob").map { n -> seatTexts(a).any { it.contains("$n: 0") } })
        menu(a, 1)
        assertEquals(a.getString(R.string.online_menu_rules), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        // In bid mode the rules text begins with the bid rules.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.startsWith(a.getString(R.string.online_rules_bid)))
        menu(a, 2)
        dialogOk()
        // Finish, after OK, sets status over and the matching status text.
        assertEquals("over", read("rooms/$code/meta/status"))
        assertEquals(a.getString(R.string.online_status_over), text(a, R.id.roomStatus))

        // The code is saved first, since code throws once leaving clears roomId.
        val left = code
        menu(a, 3)
        dialogOk()
        assertNull(OnlineGameManager.roomId)
        // Leaving removes only Ann's player entry; Bob's stays, and the start panel returns.
        assertNull(read("rooms/$left/players/${FirebaseAuth.getInstance().currentUser!!.uid}"))
        assertEquals("Bob", read("rooms/$left/players/bob/name"))
        assertTrue(shown(a, R.id.startPanel))
    }
}
