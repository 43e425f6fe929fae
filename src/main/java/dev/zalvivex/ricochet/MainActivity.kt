/*
 * Runs the main screen of a robot-sliding puzzle: onCreate binds views to listeners, restores a
 * saved GameState or creates a new one, starts a background search for the optimal solution and
 * then draws everything through updateUi. Solver and hint searches run one at a time on a single
 * background thread, and each is stamped with an epoch from solveToken or hintToken so a later
 * increment marks older work as stale. Hints either reuse the optimal solution, replayed up to the
 * current position, or start a fresh search from where the robots now stand. A countdown timer and
 * a bid counter support table play, and the game is saved to preferences on pause and to the
 * instance bundle on rotation.
 */
package dev.zalvivex.ricochet

import android.app.Activity
import android.app.AlertDialog
import android.content.SharedPreferences
import android.media.ToneGenerator
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import callbacks.PrefsLoader
import app.callbacks.ControlClickListener
import app.callbacks.DeferredRunnable
import callbacks.EdgeToEdge
import app.callbacks.PickHandler
import app.callbacks.InsetsPaddingListener
import callbacks.NamedThreadFactory
import callbacks.NewGameClickListener
import callbacks.PressFeedbackTouchListener
import callbacks.ToneReleaser
import callbacks.SolveRunnable
import controls.Command
import controls.PowerBar
import dev.zalvivex.ricochet.ui.BoardView
import dev.zalvivex.ricochet.ui.RobotPickerView
import dev.zalvivex.ricochet.ui.TargetIconView
import input.BoardListener
import app.robots.Aborted
import app.robots.BoardMap
import app.robots.GameState
import app.robots.HistoryEntry
import app.robots.Move
import app.robots.NoSolution
import app.robots.PickMode
import app.robots.PlannedStep
import app.robots.PowerMode
import app.robots.Solved
import results.ValueCallback
import results.parseLayout
import rules.OfflineRules
import app.graphics.Dispatcher
import app.ui.helpers.ProfileUtil
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import kotlin.random.Random

class MainActivity : Activity() {

    companion object {
        const val UNSET_VALUE = 0

        /**
         * Dims a disabled control to 0.38 alpha, and dims the sibling at index 1 of its parent to
         * 0.5. A view with no ViewGroup parent, or a parent with a single child, only changes
         * itself.
         */
        @JvmStatic
        fun setButtonEnabled(view: View, enabled: Boolean) {
            view.isEnabled = enabled
            view.alpha = if (enabled) 1.0f else 0.38f
            // The sibling at index 1 of the button's parent is dimmed along with it.
            val group = view.parent as? ViewGroup
            group?.getChildAt(1)?.alpha = if (enabled) 1.0f else 0.5f
        }
    }

    /**
     * Bound to the main looper, so the timer tick, tone release and animation callbacks all run on
     * the UI thread, and onDestroy can clear them together.
     */
    val handler = Handler(Looper.getMainLooper())
    val prefs: SharedPreferences by lazy(PrefsLoader(this, 3))
    /**
     * Assigned in onCreate and replaced whole by newGame; the board view is handed the new
     * instance with setGame each time.
     */
    lateinit var game: GameState
    val rng = Random(System.nanoTime())

    lateinit var board: BoardView
    private lateinit var targetIcon: TargetIconView
    private lateinit var roundText: TextView
    private lateinit var moveCount: TextView
    private lateinit var status: TextView
    private lateinit var stats: TextView
    lateinit var picker: RobotPickerView
    private lateinit var undoButton: ImageButton
    private lateinit var resetButton: ImageButton
    private lateinit var hintButton: ImageButton
    private lateinit var solutionButton: ImageButton
    private lateinit var nextButton: ImageButton
    private lateinit var nextLabel: TextView
    private lateinit var tableRow: View
    private lateinit var timerButton: Button
    private lateinit var bidText: TextView
    private lateinit var powerBar: PowerBar

    /**
     * While true, moves, hints, undo and the picker are disabled, and the Reset button stays
     * enabled even when the history is empty.
     */
    var inputLocked = false
    /**
     * Pending animation step; unlockInput removes it from the handler before clearing the
     * reference.
     */
    var animationRunnable: DeferredRunnable? = null

    private val executor: ExecutorService =
        Executors.newSingleThreadExecutor(NamedThreadFactory())

    /**
     * Incremented by startSolve and onDestroy, so an epoch captured by an earlier solver job no
     * longer matches the current value.
     */
    val solveToken = AtomicInteger()
    /**
     * Null while the optimal search is running; otherwise holds Solved, NoSolution or Aborted,
     * which drive the status text and the Hint and Solution buttons.
     */
    var solveState: ValueCallback? = null

    /**
     * Remaining optimal moves from the current position; null until advanceHint derives or
     * receives them.
     */
    var solutionPath: List<Move>? = null
    /**
     * Number of leading moves of solutionPath currently shown on the board, never above its size.
     */
    var hintStep = 0
    var hintsUsed = 0
    var hintComputing = false
    var hintUnavailable = false
    /**
     * Epoch counter for hint searches, bumped by clearHints and by each new hint search.
     */
    val hintToken = AtomicInteger()

    var tableMode = false
    /**
     * Wall-clock deadline in milliseconds; UNSET_VALUE (0) means no countdown is running.
     */
    var timerEnd = 0L
    var timerExpired = false
    /**
     * Bid declared in table mode; 0 means no bid, so activeBid and the verdict fall back to the
     * optimum.
     */
    var bid = 0

    /**
     * Posted every 200 ms by updateTimer while a countdown runs; updateTimer always removes it
     * first, so at most one tick is pending.
     */
    val timerTick = Command(this, 8)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        board = findViewById(R.id.board)
        targetIcon = findViewById(R.id.targetIcon)

        roundText = findViewById(R.id.roundText)
        moveCount = findViewById(R.id.moveCount)
        status = findViewById(R.id.status)
        stats = findViewById(R.id.stats)
        picker = findViewById(R.id.robotPicker)
        undoButton = findViewById(R.id.undoButton)
        resetButton = findViewById(R.id.resetButton)
        hintButton = findViewById(R.id.hintButton)
        solutionButton = findViewById(R.id.solutionButton)
        nextButton = findViewById(R.id.nextButton)
        nextLabel = findViewById(R.id.nextLabel)
        tableRow = findViewById(R.id.tableRow)
        timerButton = findViewById(R.id.timerButton)
        bidText = findViewById(R.id.bidText)

        // Each control shares one listener class, told apart only by the integer passed with the
        // activity.
        undoButton.setOnClickListener(ControlClickListener(this, 6))
        resetButton.setOnClickListener(ControlClickListener(this, 9))
        hintButton.setOnClickListener(ControlClickListener(this, 0))
        solutionButton.setOnClickListener(ControlClickListener(this, 1))
        nextButton.setOnClickListener(ControlClickListener(this, 2))

        val pressables = listOf(undoButton, resetButton, hintButton, solutionButton, nextButton)
        for (button in pressables) {
            // Every action button gets the same press-feedback touch listener alongside its click
            // listener.
            button.setOnTouchListener(PressFeedbackTouchListener(0))
        }

        picker.setOnPick(PickHandler(this, 0))
        findViewById<ImageButton>(R.id.menuButton).setOnClickListener(ControlClickListener(this, 3))
        targetIcon.setOnClickListener(ControlClickListener(this, 4))
        timerButton.setOnClickListener(ControlClickListener(this, 5))

        powerBar = PowerBar(findViewById<View>(R.id.root), PickHandler(this, 1))

        findViewById<Button>(R.id.bidMinus).setOnClickListener(ControlClickListener(this, 7))
        findViewById<Button>(R.id.bidPlus).setOnClickListener(ControlClickListener(this, 8))

        // Edge-to-edge drawing is enabled only on API 30 and above. The root's left padding is
        // read before any insets arrive and handed to the insets listener as a fixed base.
        if (Build.VERSION.SDK_INT >= 30) {
            EdgeToEdge.enable(window)
            val main = findViewById<View>(R.id.root)
            val basePadding = main.paddingLeft
            main.setOnApplyWindowInsetsListener(InsetsPaddingListener(basePadding, 1))
        }

        // The saved preference is the default. An intent extra overrides it and is written back,
        // but only on a fresh launch, so recreating the activity keeps the stored value.
        tableMode = prefs.getBoolean("tableMode", false)
        if (savedInstanceState == null && intent.hasExtra("tableMode")) {
            tableMode = intent.getBooleanExtra("tableMode", false)
            prefs.edit().putBoolean("tableMode", tableMode).apply()
        }

        // The instance bundle wins over preferences. A blank string, or one loadSavedGame rejects,
        // falls through to a brand-new game built from the silver, map and power preferences.
        val restored = savedInstanceState?.getString("game") ?: prefs.getString("game", null)
        val parsed = if (restored.isNullOrBlank()) null else loadSavedGame(restored)
        game = parsed
            ?: OfflineRules.create(
                rng,
                prefs.getBoolean("silver", false),
                BoardMap.findMap(prefs.getString("map", null)),
                PowerMode.findPower(prefs.getString("power", null)),
            )

        // Timer, bid and hint count come only from the bundle, so after a cold start they begin at
        // zero.
        if (savedInstanceState != null) {
            timerEnd = savedInstanceState.getLong("timerEnd")
            timerExpired = savedInstanceState.getBoolean("timerExpired")
            bid = savedInstanceState.getInt("bid")
            hintsUsed = savedInstanceState.getInt("hints")
        }

        // The game must be on the board before updateSelection reads it, and startSolve runs
        // before updateUi so the first status already reflects a pending search.
        board.setListener(BoardListener(this, 3))
        board.setGame(game)
        updateSelection()
        startSolve()
        updateUi()
        updateTimer()
    }

    /**
     * Selects the robot whose colour matches the target. With 4 robots, a target of colour 4 gives
     * 4 >= 4, so -1 is selected instead.
     */
    fun updateSelection() {
        val target = game.target
        // Wildcard or missing targets select nothing. A target colour beyond the robot count
        // is also mapped to -1 below.
        val selected = if (target == null || target.isWildcard) -1 else target.color
        board.setSelected(if (selected >= game.robots.size) -1 else selected)
    }

    /** The move count a round is judged by: the table's bid when one is set, else the optimum. */
    fun activeBid(): Int? = if (tableMode && bid > 0) bid else getSolutionLength()

    /** A new target starts without hints, timer or bid, like a new game. */
    fun onNewTarget() {
        hintsUsed = 0
        resetTimer()
    }

    /**
     * Drops the hint path and its progress, and bumps hintToken so a hint search already running
     * carries an outdated epoch.
     */
    fun clearHints() {
        hintToken.incrementAndGet()
        solutionPath = null
        hintStep = 0
        hintComputing = false
        hintUnavailable = false
        board.setHints(emptyList())
    }

    /**
     * The positive button runs action through NewGameClickListener; the negative button has no
     * listener and only dismisses the dialog.
     */
    fun showConfirm(messageId: Int, action: () -> Unit) {
        AlertDialog.Builder(this)
            .setMessage(messageId)
            .setPositiveButton(R.string.btn_ok, NewGameClickListener(action, 1))
            .setNegativeButton(R.string.btn_cancel, null)
            .show()
    }

    /**
     * Gives the optimal move count only once the search has produced Solved; null while solving,
     * after NoSolution or after Aborted.
     */
    fun getSolutionLength(): Int? {
        val solved = solveState
        return if (solved is Solved) solved.moves.size else null
    }

    /**
     * Reveals one more hint step, first finding a path by one of three routes: reuse the optimal
     * solution, wait for it, or search from the current position. It does nothing while moving,
     * locked, solved or game over.
     */
    fun advanceHint() {
        if (inputLocked || board.isMoving() || game.solved || game.isUnplaced()) return
        val goal = game.target ?: return
        hintUnavailable = false
        if (solutionPath == null) {
            val moves = (solveState as? Solved)?.moves
            if (moves != null) {
                // Replay the optimal solution from the start position until it reaches the current one.
                val halfWidth = game.usedBits()
                val mark = game.robots
                val sim = game.start.copyOf()
                var state = 0
                var folded: List<Move>? = null
                for ((i, move) in moves.withIndex()) {
                    if (sim.contentEquals(mark) && state == halfWidth) {
                        folded = moves.subList(i, moves.size).toList()
                        break
                    }
                    // replayMove returns the updated power bits, or a negative value when a move
                    // cannot be replayed; then the search gives up and solutionPath stays null.
                    state = OfflineRules.replayMove(game.board, sim, move, 3, state)
                    if (state < 0) break
                }
                // folded is a non-empty suffix whenever it is set, so path[0] below always exists.
                solutionPath = folded
            }
        }
        val path = solutionPath
        if (path != null) {
            // Once every step is shown, further presses neither advance nor count another hint.
            if (hintStep < path.size) {
                hintStep += 1
                hintsUsed += 1
            }
            board.setSelected(path[0].robot)
            updateHints()
            updateUi()
            return
        }
        // While the optimal search is still running, the hint is only marked pending and no job is
        // queued; the status shows the computing message.
        if (solveState == null) {
            hintComputing = true
            updateUi()
            return
        }
        if (!hintComputing) {
            hintComputing = true
            val epoch = hintToken.incrementAndGet()
            val positions = game.robots.copyOf()
            val dispatcher = Dispatcher(game.board)
            val width = game.hashedPower()
            // Powers still available: bits of hashedPower not yet set in usedBits. For example,
            // hashedPower 0b11 and usedBits 0b01 give 0b10.
            val banned = game.usedBits().inv() and width
            val runnable =
                SolveRunnable(dispatcher, positions, goal, banned, this, epoch, 20000L + SystemClock.elapsedRealtime(), 0)
            executor.execute(runnable)
            updateUi()
        }
    }

    /**
     * Turns the first hintStep moves into drawable steps, simulated on a copy of the robot
     * positions so each step starts where the previous one ended.
     */
    fun updateHints() {
        val hints = solutionPath?.takeIf { hintStep != 0 }
            ?.let { mine ->
                val b = game.board
                val coords = game.robots.copyOf()
                val steps = mine.take(hintStep)
                val planned = ArrayList<PlannedStep>(steps.size)
                for (hop in steps) {
                    val s = hop.robot
                    val d = hop.dir
                    val c = coords[s]
                    val e = b.moveRobot(coords, hop)
                    // A negative destination ends the plan at the last move that could be
                    // simulated.
                    if (e < 0) break
                    // Only power 2 moves record the two extra cells from slideFrom and
                    // getBlockedStop; all other moves store -1 for both.
                    val n = hop.power == 2
                    val k = if (n) b.slideFrom(coords, s, d) else -1
                    val l = if (n) b.getBlockedStop(coords, s, d) else -1
                    val q = hop.robot
                    coords[q] = e
                    planned.add(PlannedStep(q, c, e, hop.power, k, l))
                }
                planned
            }
            ?: emptyList()
        board.setHints(hints)
    }

    /**
     * Clearing timerEnd and bid to 0 puts both back in their unset state, and updateTimer then
     * redraws the start label.
     */
    fun resetTimer() {
        timerExpired = false
        timerEnd = 0L
        bid = 0
        handler.removeCallbacks(timerTick)
        updateTimer()
    }

    /**
     * Always searches from the round's start position with every power, so the result is the
     * round's optimum rather than the best move from the current position. Without a target,
     * solveState stays null and no job is queued, though the epoch still advances.
     */
    fun startSolve() {
        val epoch = solveToken.incrementAndGet()
        solveState = null
        val game = this.game
        val goal = game.target ?: return
        val dispatcher = Dispatcher(game.board)
        val positions = game.start.copyOf()
        val width = game.hashedPower()
        executor.execute(SolveRunnable(dispatcher, positions, goal, width, this, epoch, 20000L + SystemClock.elapsedRealtime(), 1))
    }

    /**
     * Returns early when input is not locked, so any pending animation step is cleared only by an
     * actual unlock.
     */
    fun unlockInput() {
        if (!inputLocked) return
        inputLocked = false
        board.setInputEnabled(true)
        animationRunnable?.let(handler::removeCallbacks)
        animationRunnable = null
    }

    fun updateTimer() {
        handler.removeCallbacks(timerTick)
        // May run before the button is bound, in which case it only removes the pending tick.
        if (!::timerButton.isInitialized) return
        val button = timerButton
        val end = timerEnd
        if (end != UNSET_VALUE.toLong()) {
            val remaining = end - System.currentTimeMillis()
            if (remaining <= UNSET_VALUE.toLong()) {
                // On expiry the deadline is cleared and timerExpired set, so later calls show the
                // finished label without signalling again.
                timerEnd = UNSET_VALUE.toLong()
                timerExpired = true
                ProfileUtil.setTextIfChanged(timerButton, getString(R.string.timer_done))
                board.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                // ToneGenerator can throw at construction; then the haptic buzz remains the only
                // signal. A successful tone is handed to ToneReleaser one second later.
                try {
                    val tone = ToneGenerator(5, 90)
                    tone.startTone(28, 700)
                    handler.postDelayed(ToneReleaser(tone, UNSET_VALUE), 1000L)
                } catch (ignored: RuntimeException) {
                }
            } else {
                // Rounds up to whole seconds: 61,001 ms left gives 62 seconds, shown as 1:02, and
                // 1 ms left still shows 0:01.
                val seconds = ((remaining + 999) / 1000).toInt()
                val text = String.format("%d:%02d", seconds / 60, seconds % 60)
                ProfileUtil.setTextIfChanged(timerButton, getString(R.string.timer_running, text))
                handler.postDelayed(timerTick, 200L)
            }
        } else if (timerExpired) {
            ProfileUtil.setTextIfChanged(button, getString(R.string.timer_done))
        } else {
            ProfileUtil.setTextIfChanged(button, getString(R.string.timer_start))
        }
        // Keeps the screen awake only while a countdown is running.
        board.setKeepAwake(timerEnd != UNSET_VALUE.toLong())
    }

    fun updateUi() {
        val game = this.game
        val target = game.target
        targetIcon.setTarget(target)
        val round = game.round
        val total = game.board.targets.size
        // Caps the shown round at the target count, so round 18 on a 17-target board reads 17 of
        // 17.
        val display = minOf(round, total)
        ProfileUtil.setTextIfChanged(roundText, getString(R.string.bar_round, display, game.board.targets.size))
        val size = game.history.size
        val sizeText = if (size == 1) getString(R.string.bar_moves_one) else getString(R.string.bar_moves, size)
        ProfileUtil.setTextIfChanged(moveCount, sizeText)
        val stats = getString(R.string.stats, game.statFirst, game.statSecond, game.statThird)
        val statsText = if (hintsUsed > 0) "$stats · ${getString(R.string.hints_used, hintsUsed)}" else stats
        ProfileUtil.setTextIfChanged(this.stats, statsText)
        picker.setCount(game.robots.size)
        picker.setTarget(target)
        picker.setSelected(board.getSelected())
        picker.setEnabled(!inputLocked && !game.isUnplaced())
        val solution = getSolutionLength()
        val active = !inputLocked && !game.solved && !game.isUnplaced()
        // An armed power is dropped whenever play is inactive or the game reports it cannot use
        // it, so the power bar never shows a stale selection.
        if (!(active && game.canUsePower(board.getArmedPower()))) board.setArmedPower(0)
        val piece = game.hashedPower()
        val passable = game.usedBits()
        val armedPower = board.getArmedPower()
        PowerBar.update(
            powerBar.stopRow,
            powerBar.stopButton,
            1,
            R.string.power_stop,
            piece,
            passable,
            armedPower,
            active,
        )
        PowerBar.update(
            powerBar.jumpRow,
            powerBar.jumpButton,
            2,
            R.string.power_jump,
            piece,
            passable,
            armedPower,
            active,
        )
        // Priority order: game over, then locked input, then an armed power's hint, and only then
        // the solver and hint state.
        val status = when {
            game.isUnplaced() -> getString(R.string.status_game_over, game.board.targets.size)
            inputLocked -> getString(R.string.status_playing)
            board.getArmedPower() == 1 -> getString(R.string.power_hint_stop)
            board.getArmedPower() == 2 -> getString(R.string.power_hint_jump)
            else -> statusFromState(game, solution)
        }
        ProfileUtil.setTextIfChanged(this.status, status)
        MainActivity.setButtonEnabled(undoButton, !inputLocked && game.history.size > 0)
        MainActivity.setButtonEnabled(resetButton, inputLocked || game.history.size > 0)
        MainActivity.setButtonEnabled(hintButton, !inputLocked && !game.solved && !game.isUnplaced() && solveState !is NoSolution)
        MainActivity.setButtonEnabled(solutionButton, !inputLocked && solution != null && !game.isUnplaced())
        // Next stays usable during locked input once the game is over, so a new game can always be
        // started.
        MainActivity.setButtonEnabled(nextButton, !inputLocked || game.isUnplaced())
        ProfileUtil.setTextIfChanged(nextLabel, getString(if (game.isUnplaced()) R.string.lbl_new_game else R.string.lbl_next))
        nextButton.contentDescription = getString(if (game.isUnplaced()) R.string.btn_new_game else R.string.btn_next)
        tableRow.visibility = if (tableMode) View.VISIBLE else View.GONE
        ProfileUtil.setTextIfChanged(bidText, if (bid > 0) getString(R.string.bid_value, bid) else getString(R.string.bid_none))
        board.invalidate()
    }

    /**
     * Builds the status line from the solve result, hint progress and, in table mode, the bid.
     */
    private fun statusFromState(game: GameState, solutionLength: Int?): String {
        val solved = solveState
        val better = game.history
        return when {
            game.shown && game.solved -> getString(R.string.status_shown, better.size)

            game.solved -> {
                val size = better.size
                val best = when {
                    // Meeting or beating the optimum counts as optimal: 7 moves against an optimum
                    // of 7 is optimal, 9 against 7 is reported against the optimum.
                    solutionLength != null && size <= solutionLength ->
                        getString(R.string.status_solved_optimal, size, solutionLength)

                    solutionLength != null ->
                        getString(R.string.status_solved_vs_optimal, size, solutionLength)

                    solved is Aborted ->
                        getString(R.string.status_solved_unknown, size, solved.depth)

                    else ->
                        getString(R.string.status_solved, size)
                }
                val hintNote = if (hintsUsed > 0) " " + getString(R.string.with_hints, hintsUsed) else ""
                // A verdict appears only in table mode with a bid set; bid 6 with 7 moves fails, 6
                // moves passes.
                if (!tableMode || bid == UNSET_VALUE) best + hintNote
                else {
                    val verdict = if (size <= bid) getString(R.string.bid_ok, bid) else getString(R.string.bid_failed, bid)
                    best + hintNote + "\n" + verdict
                }
            }

            hintComputing -> return getString(R.string.hint_computing)

            hintUnavailable -> return getString(R.string.hint_unavailable)

            else -> {
                val mine = solutionPath
                when {
                    hintStep > 0 && mine != null -> {
                        val total = mine.size
                        // Once every step is revealed, the text reports the full path length
                        // instead of a step counter.
                        if (hintStep >= total) getString(R.string.hint_all, total)
                        else getString(R.string.hint_step, hintStep, total)
                    }

                    solved == null -> return getString(R.string.status_solving)

                    solved is NoSolution -> return getString(R.string.status_no_solution, solved.maxDepth)

                    solved is Aborted -> return getString(R.string.status_aborted, solved.depth)

                    // The first-round ready message appears only before any move in round 1; later
                    // rounds and boards with moves use the known-optimum message.
                    better.size == UNSET_VALUE -> if (game.round == 1) getString(R.string.status_ready, solutionLength)
                                                  else getString(R.string.status_ready_known, solutionLength)

                    else -> return getString(R.string.status_ready_known, solutionLength)
                }
            }
        }
    }

    /**
     * Default arguments read the preferences on every call, while the power mode always comes from
     * preferences. Input is unlocked first so no leftover animation step runs against the new
     * game.
     */
    fun newGame(
        silver: Boolean = prefs.getBoolean("silver", false),
        map: BoardMap? = BoardMap.findMap(prefs.getString("map", null)),
    ) {
        unlockInput()
        val power = PowerMode.findPower(prefs.getString("power", null))
        game = OfflineRules.create(rng, silver, map, power)
        board.setGame(game)
        clearHints()
        hintsUsed = 0
        updateSelection()
        resetTimer()
        startSolve()
        updateUi()
    }

    /**
     * Parses the line-based key=value save. Any failure, whether a missing key (via !!), a bad
     * number or a failed require, is caught and yields null, so the caller builds a new game.
     */
    private fun loadSavedGame(raw: String): GameState? {
        return try {
            val kv = raw.lineSequence()
                .map { it.trim() }
                .associate { it.substringBefore('=') to it.substringAfter('=') }
            if (kv["v"] != "1") return null
            val layout = parseLayout(kv["layout"]!!)
            val robots = OfflineRules.parseIntList(kv, "robots").toIntArray()
            val start = OfflineRules.parseIntList(kv, "start").toIntArray()
            // Accepts 4 or 5 robots, with a start list of the same length.
            require(robots.size in 4..<6 && start.size == robots.size)
            val history = kv["hist"]!!.split(";")
                .filter(String::isNotEmpty)
                .map { token ->
                    val parts = token.split(":").map(Integer::parseInt)
                    // Each history token is three or four colon-separated integers; a missing
                    // fourth value becomes 0.
                    require(parts.size in 3..<5)
                    HistoryEntry(parts[0], parts[1], parts[2], parts.getOrElse(3) { 0 })
                }
            val deck = ArrayList(OfflineRules.parseIntList(kv, "deck"))
            val stats = OfflineRules.parseIntList(kv, "stats")
            val carry = ArrayList(history)
            val target = kv["target"]!!.let(Integer::parseInt)
            val round = kv["round"]!!.let(Integer::parseInt)
            val solved = kv["solved"] == "1"
            val shown = kv["shown"] == "1"
            val hashed = PowerMode.findPower(kv["power"])
            val game =
                GameState(
                    layout, robots, start, carry, deck, target, round, solved, shown,
                    stats[0], stats[1], stats[2], hashed, 0,
                )
            val board = game.board
            val ti = board.targets.size
            val index = game.targetIndex
            // -1 is allowed as the target index, alongside any real target slot.
            require(index in -1..<ti)
            // Replay the stored history from the start position and check it ends where the robots are.
            val original = start.copyOf()
            var passable = 0
            for (entry in history) {
                val s = entry.robot
                val f = entry.from
                val g = entry.power
                val t = entry.to
                require(s in robots.indices && original[s] == f)
                val width = board.size
                val dir = board.getDirection(f, t)
                // Power 1 moves store their slide length as Manhattan distance: with width 16,
                // moving from cell 18 to 66 gives 0 + 3 = 3.
                val slide = if (g == 1) abs(t % width - f % width) + abs(t / width - f / width) else 0
                val move = Move(s, dir, g, slide)
                // Power g uses bit 1 shl (g - 1), so power 1 is bit 1 and power 2 is bit 2, and
                // each may appear at most once in the history.
                require(g == 0 || passable and (1 shl g - 1) == 0)
                // Every stored move must land exactly where the board's movement rules take it
                // from the simulated position.
                require(board.moveRobot(original, move) == t)
                passable = passable or (if (g == 0) 0 else 1 shl g - 1)
                original[s] = t
            }
            require(original.contentEquals(robots))
            // All robot and start cells must lie on the board and outside the centre.
            robots.plus(start).forEach { v ->
                require(v in 0..<board.cellCount && !board.isCentre(v))
            }
            game
        } catch (ignored: RuntimeException) {
            null
        }
    }

    override fun onDestroy() {
        // Bumping solveToken marks any running search as stale before shutdownNow interrupts the
        // worker and the handler drops every pending callback.
        solveToken.incrementAndGet()
        executor.shutdownNow()
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Only the game goes to preferences; timer, bid and hint count survive rotation through
        // the bundle only.
        prefs.edit().putString("game", game.toSaveString()).apply()
    }

    override fun onResume() {
        super.onResume()
        // Read on every resume: TAP hides the picker, BUTTONS turns off tap-to-select on the
        // board, and any other mode keeps both.
        val pick = ProfileUtil.loadProfile(this).pickMode
        picker.visibility = if (pick == PickMode.TAP) View.GONE else View.VISIBLE
        board.setTapSelects(pick != PickMode.BUTTONS)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("game", game.toSaveString())
        outState.putLong("timerEnd", timerEnd)
        outState.putBoolean("timerExpired", timerExpired)
        outState.putInt("bid", bid)
        outState.putInt("hints", hintsUsed)
    }
}
