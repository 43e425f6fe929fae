package dev.zalvivex.ricochet

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import app.callbacks.CodeEditorActionListener
import app.callbacks.DeferredRunnable
import app.callbacks.DialogClickListener
import app.callbacks.InsetsPaddingListener
import app.callbacks.OnlineClickListener
import app.callbacks.OnlineResultCallback
import app.callbacks.SettingsPanel
import app.callbacks.playedMoveList
import app.graphics.Dispatcher
import app.moves.MoveCodec
import app.online.ErrorReportListener
import app.online.OnlineGameManager
import app.online.PlayerJoinAction
import app.robots.GameState
import app.robots.HistoryEntry
import app.robots.Move
import app.robots.PickMode
import app.robots.PlayerProfile
import app.robots.Room
import app.robots.SERVER_TIMESTAMP
import app.robots.Seat
import app.tasks.Command
import app.tasks.PowerButtonsHolder
import app.ui.helpers.ProfileUtil
import dev.zalvivex.ricochet.ui.BoardView
import dev.zalvivex.ricochet.ui.PlayerBarView
import dev.zalvivex.ricochet.ui.RobotPickerView
import dev.zalvivex.ricochet.ui.TargetIconView

/** Online rooms: create or join a room, the lobby with its settings, and the rounds of a game. */
class OnlineActivity : Activity() {

    companion object {
        /** The letters of a room code, as OnlineGameManager draws them. */
        const val CODE_CHARS = "ACDEFGHJKMNPQRTWXY34679"

        /** A submission may pass the search at once while a submit-mode search runs. */
        @JvmStatic
        fun canPass(room: Room): Boolean = !room.clock.isBid && room.state?.phase == "search"
    }

    val mainHandler = Handler(Looper.getMainLooper())
    val gameManager = OnlineGameManager
    val session get() = OnlineGameManager

    /** True between onResume and onPause; OnlineGameManager refreshes the screen only then. */
    var active = false
    var pendingError: String? = null
    var profileOpened = false

    /** True while someone else's moves are replayed on the board. */
    var started = false
    lateinit var profile: PlayerProfile

    lateinit var board: BoardView
    lateinit var picker: RobotPickerView
    lateinit var codeInput: EditText
    private lateinit var targetIcon: TargetIconView
    private lateinit var powerBar: PowerButtonsHolder
    private lateinit var settingsPanel: SettingsPanel
    private lateinit var playerBar: PlayerBarView
    private lateinit var views: Map<Int, View>

    // The local copy of the round being played or watched, and what it was built for.
    private var game: GameState? = null
    private var gameKey: String? = null
    private var liveShown: String? = null
    private var replayKey: String? = null
    private var replayCount = 0
    private var replayStep: DeferredRunnable? = null

    private val tick = Command(this, 9)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online)
        OnlineGameManager.app = applicationContext
        OnlineGameManager.activity = this
        profile = ProfileUtil.loadProfile(this)

        val root = findViewById<View>(R.id.onlineRoot)
        board = findViewById(R.id.board)
        picker = findViewById(R.id.robotPicker)
        codeInput = findViewById(R.id.onlineCode)
        targetIcon = findViewById(R.id.targetIcon)
        playerBar = findViewById(R.id.playerBar)
        // Each button and the OnlineClickListener case it runs.
        val cases = listOf(
            R.id.gameUndo to 0, R.id.gameSubmit to 1, R.id.gameDone to 2, R.id.gameNext to 3, R.id.roomMenu to 4,
            R.id.targetIcon to 5, R.id.bidMinus to 6, R.id.bidPlus to 7, R.id.bidValue to 8, R.id.bidPlace to 9,
            R.id.onlineCreate to 10, R.id.roomAgain to 11, R.id.roomCancel to 12, R.id.onlineJoin to 13,
            R.id.onlineRejoin to 14, R.id.roomShare to 15, R.id.roomStart to 16, R.id.roomLeave to 17,
            R.id.gameReset to 18, R.id.onlineProfile to 19,
        )
        for ((id, case) in cases) findViewById<View>(id).setOnClickListener(OnlineClickListener(this, case))
        views = listOf(
            R.id.startPanel, R.id.roomPanel, R.id.lobbyPanel, R.id.gamePanel, R.id.onlineName, R.id.onlineError,
            R.id.onlineCreate, R.id.onlineJoin, R.id.onlineRejoin, R.id.roomCode, R.id.roomStatus, R.id.roomStart,
            R.id.roomAgain, R.id.roomCancel, R.id.gameUndo, R.id.gameReset, R.id.gameSubmit, R.id.gameDone,
            R.id.gameRaise, R.id.gameNext, R.id.bidRow, R.id.bidValue,
        ).associateWith { findViewById<View>(it) }
        findViewById<View>(R.id.gameRaise).setOnClickListener { raiseHand() }
        codeInput.setOnEditorActionListener(CodeEditorActionListener(this))
        picker.setOnPick(OnlineResultCallback(this, 1))
        powerBar = PowerButtonsHolder(root, OnlineResultCallback(this, 0))
        board.setListener(Dispatcher(this, Dispatcher.KIND_TWO))
        playerBar.setOnSeatClick { uid -> letShow(uid) }
        settingsPanel = SettingsPanel(this, root)
        if (Build.VERSION.SDK_INT >= 30) {
            root.setOnApplyWindowInsetsListener(InsetsPaddingListener(root.paddingLeft, 2))
        }
        refreshUi()
    }

    override fun onResume() {
        super.onResume()
        OnlineGameManager.activity = this
        active = true
        profile = ProfileUtil.loadProfile(this)
        // PickMode.TAP hides the picker and BUTTONS turns off tap selection, as offline.
        picker.visibility = if (profile.pickMode == PickMode.TAP) View.GONE else View.VISIBLE
        board.setTapSelects(profile.pickMode != PickMode.BUTTONS)
        mainHandler.removeCallbacks(tick)
        mainHandler.post(tick)
        refreshUi()
    }

    override fun onPause() {
        super.onPause()
        active = false
        mainHandler.removeCallbacks(tick)
    }

    override fun onDestroy() {
        mainHandler.removeCallbacksAndMessages(null)
        if (OnlineGameManager.activity === this) OnlineGameManager.activity = null
        super.onDestroy()
    }

    fun getCurrentGame(): GameState? = game

    fun currentState(): GameState? = game

    fun hostPrefs(): SharedPreferences = getSharedPreferences("online", 0)

    fun getPrefs(): SharedPreferences = hostPrefs()

    fun bidValue(): Int = OnlineGameManager.bidCount

    fun isLocalClaimant(): Boolean {
        val reveal = OnlineGameManager.gameState?.reveal() ?: return false
        return reveal.uid == OnlineGameManager.getUid()
    }

    /** Moves are taken while searching, from the demo's bidder and from the player showing a solution. */
    fun canPlayMove(): Boolean {
        val room = OnlineGameManager.gameState ?: return false
        val g = room.state ?: return false
        if (room.mode != "play" || started || game == null) return false
        return when (g.phase) {
            "search" -> true
            "demo" -> room.demo()?.uid == OnlineGameManager.getUid()
            "reveal" -> isLocalClaimant()
            else -> false
        }
    }

    fun canMove(): Boolean = canPlayMove()

    /** Publishes the moves so far of a demo (flag: gave up) or of a shown solution (flag: done). */
    fun publishMoves(game: GameState, flag: Boolean) {
        val room = OnlineGameManager.gameState ?: return
        val g = room.state ?: return
        val demo = room.demo()
        val onError = ErrorReportListener(OnlineResultCallback(this, 7), 1)
        if (demo != null && demo.uid == OnlineGameManager.getUid()) {
            val live = mapOf("moves" to MoveCodec.encode(game.playedMoveList()), "gaveUp" to flag, "at" to SERVER_TIMESTAMP)
            OnlineGameManager.getDatabase().getReference("rooms/${room.id}/demolive/${g.key}/${demo.idx}")
                .setValue(OnlineGameManager.toSerializableMap(live))
                .addOnFailureListener(onError)
        } else if (isLocalClaimant()) {
            OnlineGameManager.submitMoves(game.playedMoveList(), flag) { e -> onError.onFailure(e) }
        }
    }

    fun showState(game: GameState, flag: Boolean) = publishMoves(game, flag)

    /** Writes the bid of bidValue() moves, keeping the time of the player's first bid this round. */
    fun placeBid() {
        val room = OnlineGameManager.gameState ?: return
        val g = room.state ?: return
        val uid = OnlineGameManager.getUid() ?: return
        if (g.phase != "search") return
        val deadline = room.deadline()
        if (deadline != null && OnlineGameManager.getServerTime() > deadline) {
            OnlineResultCallback(this, 4).invoke(getString(R.string.online_err_too_late))
            return
        }
        val first = room.bidOf(uid)?.first
        val bid = mapOf("n" to bidValue(), "at" to SERVER_TIMESTAMP, "first" to (first ?: SERVER_TIMESTAMP))
        OnlineGameManager.writeRoomState(mapOf("bids/${g.key}/$uid" to bid), null)
    }

    /** A hand goes up or down; the host, who lets players show, starts its own show at once. */
    private fun raiseHand() {
        val room = OnlineGameManager.gameState ?: return
        val uid = OnlineGameManager.getUid() ?: return
        if (OnlineGameManager.isRoomHost) {
            OnlineGameManager.toggleShow(uid, true)
        } else {
            val onError = ErrorReportListener(OnlineResultCallback(this, 7), 1)
            OnlineGameManager.raiseHand(!room.hasRaised(uid)) { e -> onError.onFailure(e) }
        }
    }

    /** The host taps a player whose hand is up to let that player show a solution. */
    private fun letShow(uid: String) {
        val room = OnlineGameManager.gameState ?: return
        if (OnlineGameManager.isRoomHost && room.hasRaised(uid)) OnlineGameManager.toggleShow(uid, true)
    }

    /** The profile's name, or null with an inline error when it is empty. */
    fun readPlayerName(): String? {
        val name = profile.name.trim()
        if (name.isEmpty()) {
            pendingError = getString(R.string.online_err_name)
            refreshUi()
            return null
        }
        return name
    }

    fun submitJoinCode(code: String) {
        val normalized = code.trim().uppercase()
        if (normalized.length != 4 || normalized.any { it !in CODE_CHARS }) {
            pendingError = getString(R.string.online_err_code)
            refreshUi()
            return
        }
        val name = readPlayerName() ?: return
        val input = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        input.hideSoftInputFromWindow(window.decorView.windowToken, 0)
        pendingError = null
        OnlineGameManager.ensureSignedIn(OnlineResultCallback(this, 5), PlayerJoinAction(profile.avatar, normalized, name))
        refreshUi()
    }

    fun shareRoomCode() {
        val code = OnlineGameManager.roomId ?: return
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, getString(R.string.online_share_text, code))
        startActivity(Intent.createChooser(send, getString(R.string.online_share)))
    }

    fun confirmLeave() {
        AlertDialog.Builder(this)
            .setMessage(R.string.online_confirm_leave)
            .setPositiveButton(R.string.btn_ok, DialogClickListener(this, 3))
            .setNegativeButton(R.string.btn_cancel, null)
            .show()
    }

    /** Stops a replay of someone else's moves and lets the board take input again. */
    fun unlockBoardInput() {
        replayKey = null
        replayStep?.let(mainHandler::removeCallbacks)
        replayStep = null
        started = false
        board.cancelMove()
    }

    fun clearLocalState() {
        unlockBoardInput()
        game = null
        gameKey = null
        liveShown = null
        board.armedPower = 0
    }

    /** Animates an undone move backwards, as the offline undo does. */
    fun replayMove(game: GameState, h: HistoryEntry) {
        val b = game.board
        if (h.power == 2) {
            val dir = b.getDirection(h.from, h.to)
            board.startMove(h.robot, h.to, h.from, false, 2, b.getBlockedStop(game.robots, h.robot, dir), b.slideFrom(game.robots, h.robot, dir)) { refreshUi() }
        } else {
            board.startMove(h.robot, h.to, h.from, false, 0, -1, -1) { refreshUi() }
        }
    }

    /** Selects the target's robot; nothing for the wildcard. */
    fun refreshSelection() {
        val target = game?.target
        val robot = if (target == null || target.isWildcard) -1 else target.color
        board.selected = if (robot < (game?.robots?.size ?: 0)) robot else -1
    }

    /** Plays moves[index] of a watched demo or show, then posts the next step when its animation ends. */
    fun playNextMove(index: Int, key: String, moves: List<Move>, flag: Int) {
        val game = game
        if (key != replayKey || game == null) return
        val outcome = if (index < moves.size) game.applyMove(moves[index]) else null
        if (outcome == null) {
            started = false
            refreshUi()
            return
        }
        started = true
        board.selected = outcome.robot
        refreshUi()
        board.animateMove(outcome) {
            if (key == replayKey) {
                val step = DeferredRunnable(this, index + 1, key to moves, 2)
                replayStep = step
                mainHandler.post(step)
            }
        }
    }

    /** A new local game for each round key, demo and show; watched moves are replayed on it. */
    private fun syncGame(room: Room) {
        val g = room.state
        val key = g?.let { "${it.key}:${it.phase}:${room.demo()?.idx}:${room.reveal()?.start}" }
        if (key != gameKey) {
            clearLocalState()
            gameKey = key
            val fresh = g?.let {
                GameState(it.layout, it.robots.copyOf(), it.robots.copyOf(), ArrayList(), ArrayList(), it.startIndex,
                    it.round, false, false, 0, 0, 0, it.powerMode, it.number)
            }
            game = fresh
            if (fresh != null) board.setGame(fresh)
            refreshSelection()
        }
        val game = game ?: return
        val me = OnlineGameManager.getUid()
        val demo = room.demo()
        val reveal = room.reveal()
        val live = when {
            demo != null && demo.uid != me -> room.liveDemo(demo.idx)?.moves
            reveal != null && reveal.uid != me -> room.currentShow()?.moves
            else -> null
        }
        if (live == null || live == liveShown) return
        liveShown = live
        val moves = MoveCodec.parse(live) ?: return
        val have = game.playedMoveList()
        // Moves that extend what is shown go on from there; anything else replays from the start.
        val from = if (moves.size >= have.size && moves.subList(0, have.size) == have) have.size else 0
        unlockBoardInput()
        if (from == 0) game.reset()
        replayKey = "$key#${++replayCount}"
        playNextMove(from, replayKey!!, moves, 0)
    }

    fun refresh() = refreshUi()

    fun updateControls() = refreshUi()

    fun refreshUi() {
        if (!::settingsPanel.isInitialized) return
        val roomId = OnlineGameManager.roomId
        val room = OnlineGameManager.gameState
        show(R.id.startPanel, roomId == null)
        show(R.id.roomPanel, roomId != null)
        val name = profile.name.trim()
        text(R.id.onlineName, if (name.isEmpty()) getString(R.string.online_no_name) else getString(R.string.online_playing_as, name))
        val busy = OnlineGameManager.authStarted
        views.getValue(R.id.onlineCreate).isEnabled = !busy
        views.getValue(R.id.onlineJoin).isEnabled = !busy
        val lastRoom = hostPrefs().getString("lastRoom", null)
        show(R.id.onlineRejoin, lastRoom != null && roomId == null)
        if (lastRoom != null) text(R.id.onlineRejoin, getString(R.string.online_rejoin, lastRoom))
        // The reason the room was left (it was closed or not found) shows until the next room.
        val error = pendingError ?: OnlineGameManager.pendingRoomMode ?: if (busy) getString(R.string.online_connecting) else ""
        text(R.id.onlineError, error)
        if (roomId == null || room == null) {
            if (game != null) clearLocalState()
            show(R.id.roomCancel, true)
            show(R.id.lobbyPanel, false)
            show(R.id.gamePanel, false)
            show(R.id.roomStart, false)
            show(R.id.roomAgain, false)
            text(R.id.roomCode, getString(R.string.online_room_code, roomId ?: ""))
            text(R.id.roomStatus, if (error.isEmpty()) getString(R.string.online_loading) else error)
            return
        }
        val host = OnlineGameManager.isRoomHost
        val me = OnlineGameManager.getUid()
        text(R.id.roomCode, getString(R.string.online_room_code, roomId))
        show(R.id.roomCancel, false)
        playerBar.setSeats(room.entries.map { p ->
            Seat(p.uid, p.name, p.avatar, room.score(p.uid), p.uid == room.host, p.online, p.uid == me,
                room.bidOf(p.uid)?.n ?: 0, false, room.hasRaised(p.uid), room.isDone(p.uid), p.active, room.leaderUid() == p.uid)
        })
        show(R.id.lobbyPanel, room.mode != "play")
        if (room.mode != "play") settingsPanel.bindRoom(room)
        show(R.id.roomStart, room.mode == "lobby" && host)
        show(R.id.roomAgain, room.mode == "over")
        syncGame(room)
        val g = room.state
        val game = game
        text(R.id.roomStatus, pendingError ?: statusText(room, host, me))
        show(R.id.gamePanel, g != null && game != null && room.mode == "play")
        if (g == null || game == null) return

        targetIcon.setTarget(game.target)
        val canMove = canPlayMove()
        picker.setCount(game.robots.size)
        picker.setTarget(game.target)
        picker.setSelected(board.selected)
        picker.isEnabled = canMove
        val moving = canMove && !game.solved
        // An armed power is dropped whenever moves are not allowed or the round no longer grants it.
        if (!(moving && game.canUsePower(board.armedPower))) board.armedPower = 0
        PowerButtonsHolder.updatePowerButton(powerBar.stopColumn as View, powerBar.stopButton as ImageButton, 1, R.string.power_stop,
            game.hashedPower(), game.usedBits(), board.armedPower, moving)
        PowerButtonsHolder.updatePowerButton(powerBar.jumpColumn as View, powerBar.jumpButton as ImageButton, 2, R.string.power_jump,
            game.hashedPower(), game.usedBits(), board.armedPower, moving)

        val phase = g.phase
        val bidding = room.clock.isBid
        val claimant = isLocalClaimant()
        val demoMine = room.demo()?.uid == me
        views.getValue(R.id.gameUndo).isEnabled = canMove && game.history.size > 0
        views.getValue(R.id.gameReset).isEnabled = canMove && game.history.size > 0
        show(R.id.gameSubmit, phase == "search" && !bidding)
        views.getValue(R.id.gameSubmit).isEnabled = canMove && game.solved
        show(R.id.gameDone, claimant || demoMine)
        text(R.id.gameDone, getString(if (claimant) R.string.online_done else R.string.lbl_give_up))
        show(R.id.gameRaise, me != null && room.canRaise(me) && room.reveal() == null)
        text(R.id.gameRaise, getString(
            when {
                host -> R.string.online_show
                me != null && room.hasRaised(me) -> R.string.online_lower
                else -> R.string.online_raise
            }
        ))
        show(R.id.gameNext, host && (phase == "search" || phase == "reveal"))
        text(R.id.gameNext, getString(if (phase == "search") R.string.online_end_search else R.string.online_next))
        views.getValue(R.id.gameNext).isEnabled = !started
        show(R.id.bidRow, phase == "search" && bidding)
        text(R.id.bidValue, getString(R.string.online_bid_value, bidValue()))
        board.invalidate()
    }

    private fun statusText(room: Room, host: Boolean, me: String?): String {
        val g = room.state
        if (room.mode == "lobby" || g == null) {
            return getString(if (host) R.string.online_status_lobby_host else R.string.online_status_lobby)
        }
        if (room.mode == "over" || g.phase == "over") return getString(R.string.online_status_over)
        val nameOf = { uid: String -> room.player(uid)?.name ?: "?" }
        return when (g.phase) {
            "search" -> {
                val parts = arrayListOf(getString(R.string.online_status_search, g.round, game?.history?.size ?: 0))
                val deadline = room.deadline()
                if (deadline != null) {
                    val left = maxOf(0L, (deadline - OnlineGameManager.getServerTime() + 999) / 1000)
                    parts.add(getString(R.string.online_status_left, left))
                }
                val bid = me?.let { room.bidOf(it) }
                val best = me?.let { room.submissionOf(it) }?.let { MoveCodec.parse(it.moves) }
                if (room.clock.isBid && bid != null) parts.add(getString(R.string.online_status_bid, bid.n))
                if (!room.clock.isBid && best != null) parts.add(getString(R.string.online_status_best, best.size))
                parts.joinToString(" · ")
            }
            "demo" -> {
                val demo = room.demo()
                when {
                    demo == null -> ""
                    demo.uid == me -> getString(R.string.online_status_demo_me, demo.bid)
                    else -> getString(R.string.online_status_demo, nameOf(demo.uid), demo.bid)
                }
            }
            "reveal" -> {
                val reveal = room.reveal()
                val leader = room.leaderUid()
                when {
                    reveal != null && reveal.uid == me -> getString(R.string.online_status_show_me)
                    reveal != null -> getString(R.string.online_status_show, nameOf(reveal.uid))
                    !leader.isNullOrEmpty() -> getString(R.string.online_status_solved, nameOf(leader))
                    else -> getString(R.string.online_status_none)
                }
            }
            else -> ""
        }
    }

    private fun show(id: Int, visible: Boolean) {
        val view = views.getValue(id)
        val visibility = if (visible) View.VISIBLE else View.GONE
        if (view.visibility != visibility) view.visibility = visibility
    }

    private fun text(id: Int, text: String) = ProfileUtil.setTextIfChanged(views.getValue(id) as TextView, text)
}
