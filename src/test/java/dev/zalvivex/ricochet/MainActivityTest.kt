/*
 * Drives MainActivity under Robolectric through taps, swipes, button clicks and dialogs, and
 * checks the game state and the status texts. Each test builds a game, often with deal so the
 * optimum is known to be one or two moves. start writes the game to preferences before launching
 * the activity with it. idle advances the main looper's clock so animations and timers finish.
 * settle waits until the background solver's result reaches the screen. touch turns a cell and a
 * direction into pixel coordinates on the board view.
 */
package dev.zalvivex.ricochet

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.robots.BoardMap
import app.robots.GameState
import app.robots.Move
import app.robots.PickMode
import app.robots.PowerMode
import app.ui.helpers.ProfileUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import rules.OfflineRules
import java.time.Duration
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * A dealt STANDARD game whose target robot is placed [moves] (1 or 2) plain moves from the
     * target, so the optimum is known.
     */
    private fun deal(power: PowerMode, moves: Int): GameState {
        // Tries seeds 3, 4 and so on until the target is not a wildcard, so target.color names
        // exactly one robot.
        val g = generateSequence(3) { it + 1 }
            .map { OfflineRules.create(Random(it), false, BoardMap.STANDARD, power) }
            .first { !it.target!!.isWildcard }
        val b = g.board
        val t = g.target!!
        val r = t.color
        val robots = g.robots.copyOf()
        // A usable cell is not the target, not in the centre block, and not occupied by another
        // robot.
        fun free(c: Int) = c != t.cell && !b.isCentre(c) && robots.indices.none { it != r && robots[it] == c }
        fun reaches(c: Int, goal: Int) = (0..3).any { robots[r] = c; b.moveRobot(robots, Move(r, it, 0, 0)) == goal }
        // The first free cell from which one plain move lands on the target.
        var cell = (0 until b.cellCount).first { free(it) && reaches(it, t.cell) }
        if (moves == 2) {
            val c1 = cell
            // For two moves, the cell must not reach the target directly but must reach c1. No
            // single plain move then wins, and two do.
            cell = (0 until b.cellCount).first { free(it) && !reaches(it, t.cell) && reaches(it, c1) }
        }
        robots[r] = cell
        // The same positions go in twice as separate arrays. The game starts in round 1 with an
        // empty history and a copy of the deck.
        return GameState(g.layout, robots, robots.copyOf(), ArrayList(), ArrayList(g.deck), g.targetIndex, 1, false, false, 0, 0, 0, power, 0)
    }

    private fun start(game: GameState, table: Boolean = false): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("ricochet", 0).edit()
            .putString("game", game.toSaveString()).putString("power", game.power.id).commit()
        val intent = Intent(app, MainActivity::class.java).putExtra("tableMode", table)
        val a = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        return a
    }

    /**
     * With the default of 0, only the tasks already due on the main looper run. A value in seconds
     * also fires animations and timers due within that span.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Lets the background solver finish and hands its result to the screen. */
    private fun settle(a: MainActivity) {
        // The solver runs on another thread, so each pass sleeps in real time and then idles to
        // deliver the posted result. This allows about 30 seconds at most. If the result never
        // arrives, the method just returns and later asserts fail.
        repeat(3000) {
            if (a.solveState != null && !a.hintComputing) return
            Thread.sleep(10)
            idle()
        }
    }

    /** A tap on [cell] of the board, or a swipe of [cells] cells from it in direction [dir]. */
    private fun touch(a: MainActivity, cell: Int, dir: Int = -1, cells: Int = 2) {
        val n = a.game.board.size
        // Cells are square, and their size comes from the view's width. For example, n = 16 and a
        // width of 800 give 50 px cells, and cell 35 (row 2, column 3) is centred at x = 175, y =
        // 125.
        val size = a.board.width.toFloat() / n
        val x = (cell % n + 0.5f) * size
        val y = (cell / n + 0.5f) * size
        // Direction 0 is up (negative y), 1 right, 2 down and 3 left. The swipe covers cells ×
        // cell size pixels.
        val dx = if (dir < 0) 0f else intArrayOf(0, 1, 0, -1)[dir] * size * cells
        val dy = if (dir < 0) 0f else intArrayOf(-1, 0, 1, 0)[dir] * size * cells
        a.board.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, x, y, 0))
        // Only a down and an up event are sent. A direction below 0 makes them the same point,
        // which is a tap.
        a.board.dispatchTouchEvent(MotionEvent.obtain(0L, 20L, MotionEvent.ACTION_UP, x + dx, y + dy, 0))
    }

    /** Swipes the target robot onto the target and lets the move animate. */
    private fun solve(a: MainActivity) {
        val t = a.game.target!!
        val from = a.game.robots[t.color]
        // Uses the direction whose plain move lands on the target. first throws if there is none,
        // which a one-move deal rules out.
        touch(a, from, (0..3).first { a.game.board.moveRobot(a.game.robots, Move(t.color, it, 0, 0)) == t.cell })
        // Three seconds lets the move animation finish.
        idle(3)
    }

    private fun text(a: MainActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun click(a: MainActivity, id: Int) = a.findViewById<View>(id).performClick()

    private fun confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun tapSelectsAndSwipeMovesTheRobotToAWin() {
        // Table mode is on so the timer button exists, and this deal needs one move.
        val a = start(deal(PowerMode.OFF, 1), table = true)
        settle(a)
        assertEquals(a.getString(R.string.status_ready, 1), text(a, R.id.status))
        val r = a.game.target!!.color
        click(a, R.id.timerButton)
        assertTrue(a.timerEnd != 0L)
        // Other robots are taken modulo 4, which holds because deal never adds the fifth robot.
        val other = (r + 1) % 4
        touch(a, a.game.robots[other])
        assertEquals(other, a.board.selected)
        touch(a, a.game.robots[r])
        assertEquals(r, a.board.selected)
        solve(a)
        assertFalse(a.board.isMoving)
        assertTrue(a.game.solved)
        // One move equals the one-move optimum, so the win is reported as perfect.
        assertEquals(a.getString(R.string.win_perfect), a.board.contentDescription)
        // Solving the round stops the running timer.
        assertEquals(0L, a.timerEnd)
        assertEquals(a.getString(R.string.status_solved_optimal, 1, 1), text(a, R.id.status))
    }

    @Test
    fun powerButtonsArmTheNextSwipeAndShowWhenUsed() {
        // No robot is tapped, so the swipes below move the robot selected at start.
        val a = start(deal(PowerMode.ALL, 1))
        settle(a)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.powerJumpColumn).visibility)
        click(a, R.id.powerStop)
        assertEquals(1, a.board.armedPower)
        assertEquals(a.getString(R.string.power_hint_stop), text(a, R.id.status))
        // A second click on the same power disarms it.
        click(a, R.id.powerStop)
        assertEquals(0, a.board.armedPower)
        click(a, R.id.powerJump)
        assertEquals(2, a.board.armedPower)
        val game = a.game
        val b = game.board
        val r = a.board.selected
        // The swipe goes where a jump has no landing, so it is refused with a toast and adds
        // nothing to the history.
        touch(a, game.robots[r], (0..3).first { b.getBlockedStop(game.robots, r, it) < 0 })
        assertEquals(a.getString(R.string.power_err_jump), ShadowToast.getTextOfLatestToast())
        assertTrue(game.history.isEmpty())

        click(a, R.id.powerStop)
        // The direction must allow at least 2 cells, so one cell is truly short, and one step must
        // not land on the target, so the round is not won.
        val dir = (0..3).first { b.distance(game.robots, r, it) >= 2 && game.robots[r] + b.getStep(it) != game.target!!.cell }
        touch(a, game.robots[r], dir, cells = 1)
        idle(3)
        assertEquals(1, game.history.single().power)
        assertEquals(game.start[r] + b.getStep(dir), game.robots[r])
        val stop = a.findViewById<View>(R.id.powerStop)
        assertEquals(a.getString(R.string.power_used, a.getString(R.string.power_stop)), stop.contentDescription)
        assertFalse(stop.isEnabled)
        // The power is spent for this round: even a click that reaches the listener is refused.
        stop.performClick()
        assertEquals(a.getString(R.string.power_err_none), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun undoAnimatesAJumpBackAndResetWorksDuringAMove() {
        val a = start(deal(PowerMode.ALL, 2))
        settle(a)
        val game = a.game
        // The first robot and direction for which a jump is a legal move.
        val (robot, dir) = game.robots.indices.flatMap { i -> (0..3).map { i to it } }
            .first { (i, d) -> game.board.moveRobot(game.robots, Move(i, d, 2, 0)) >= 0 }
        touch(a, game.robots[robot])
        click(a, R.id.powerJump)
        touch(a, game.robots[robot], dir)
        idle(3)
        assertEquals(2, game.history.single().power)
        click(a, R.id.undoButton)
        // Undo animates the jump back instead of snapping the robot into place.
        assertTrue(a.board.isMoving)
        idle(3)
        assertFalse(a.board.isMoving)
        assertArrayEquals(game.start, game.robots)
        assertTrue(game.history.isEmpty())

        // Reset is pressed while a plain move is still animating. It must end the animation at
        // once and restore the start positions.
        touch(a, game.robots[robot], (0..3).first { game.board.moveRobot(game.robots, Move(robot, it, 0, 0)) >= 0 })
        assertTrue(a.board.isMoving)
        click(a, R.id.resetButton)
        assertFalse(a.board.isMoving)
        assertArrayEquals(game.start, game.robots)
        assertEquals(a.getString(R.string.bar_moves, 0), text(a, R.id.moveCount))
    }

    @Test
    fun hintShowsOneMoreStepPerPressAndSolvesAgainFromAMovedPosition() {
        // A two-move deal: the first press reveals step 1 of 2, and the second shows the whole
        // path.
        val a = start(deal(PowerMode.OFF, 2))
        settle(a)
        click(a, R.id.hintButton)
        assertEquals(a.getString(R.string.hint_step, 1, 2), text(a, R.id.status))
        click(a, R.id.hintButton)
        assertEquals(a.getString(R.string.hint_all, 2), text(a, R.id.status))

        val game = a.game
        val other = (game.target!!.color + 1) % 4
        touch(a, game.robots[other])
        // Moving another robot changes the position, so the next hint must solve again from there.
        touch(a, game.robots[other], (0..3).first { game.board.moveRobot(game.robots, Move(other, it, 0, 0)) >= 0 })
        idle(3)
        click(a, R.id.hintButton)
        assertEquals(a.getString(R.string.hint_computing), text(a, R.id.status))
        settle(a)
        val steps = a.solutionPath!!.size
        // The new path may be one step or more, and a one-step path is shown whole at once.
        val expected = if (steps == 1) a.getString(R.string.hint_all, 1) else a.getString(R.string.hint_step, 1, steps)
        assertEquals(expected, text(a, R.id.status))
    }

    @Test
    fun showSolutionReplaysTheOptimumWithInputLocked() {
        val a = start(deal(PowerMode.OFF, 2))
        settle(a)
        click(a, R.id.solutionButton)
        assertTrue(a.inputLocked)
        assertFalse(a.board.inputEnabled)
        assertEquals(a.getString(R.string.status_playing), text(a, R.id.status))
        val r = a.game.target!!.color
        // This swipe is made while input is locked. The history ends with exactly the solution's 2
        // moves, so the swipe added none.
        touch(a, a.game.robots[r], (0..3).first { a.game.board.moveRobot(a.game.robots, Move(r, it, 0, 0)) >= 0 })
        // Eight seconds covers both animated moves of the replay.
        idle(8)
        assertEquals(2, a.game.history.size)
        assertTrue(a.game.solved && a.game.shown)
        assertFalse(a.inputLocked)
        assertEquals(a.getString(R.string.status_shown, 2), text(a, R.id.status))
    }

    @Test
    fun nextDealsTheNextTargetAndAfterTheLastOffersANewGame() {
        val game = deal(PowerMode.OFF, 1)
        // Leaves one card in the deck, so the second Next uses it up.
        while (game.deck.size > 1) game.deck.removeAt(0)
        val last = game.deck[0]
        val a = start(game)
        settle(a)
        solve(a)
        click(a, R.id.nextButton)
        assertEquals(2, a.game.round)
        assertEquals(last, a.game.targetIndex)
        assertEquals(a.getString(R.string.stats, 1, 1, 1), text(a, R.id.stats))

        // Round 2 is left unsolved, so the stats stay at 1, 1, 1, and the empty deck leaves the
        // game unplaced.
        click(a, R.id.nextButton)
        assertTrue(a.game.isUnplaced)
        assertEquals(a.getString(R.string.lbl_new_game), text(a, R.id.nextLabel))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(a.getString(R.string.stats, 1, 1, 1), shadowOf(dialog).message.toString())
        // Confirming the dialog deals a new game, which starts again at round 1.
        confirm()
        assertFalse(a.game.isUnplaced)
        assertEquals(1, a.game.round)
    }

    @Test
    fun menuChangesSilverMapPowerAndTableMode() {
        val a = start(deal(PowerMode.OFF, 1))
        // Opens the popup and calls its click listener directly with the item found by id.
        fun menu(id: Int) {
            click(a, R.id.menuButton)
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
            idle()
        }
        menu(2)
        confirm()
        assertEquals(5, a.game.robots.size)
        menu(6)
        // Picks the third map in the list. After the confirm, the board is 20 cells wide.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        confirm()
        assertEquals(20, a.game.board.size)
        menu(7)
        // Choosing a power needs no confirm. It applies to the current game at once and shows the
        // power columns.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(PowerMode.entries.indexOf(PowerMode.ALL))
        assertEquals(PowerMode.ALL, a.game.power)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.powerStopColumn).visibility)
        menu(3)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tableRow).visibility)
        val before = a.game
        // The new game is a different object but keeps the chosen LARGE map and the 5 robots.
        menu(1)
        confirm()
        assertNotSame(before, a.game)
        assertEquals(BoardMap.LARGE, a.game.layout.map)
        assertEquals(5, a.game.robots.size)
    }

    // The timer reads System.currentTimeMillis(), which follows Robolectric's clock only in instrumented code.
    @Test
    @Config(instrumentedPackages = ["dev.zalvivex.ricochet", "app.callbacks"])
    fun tableModeTimerCountsDownAndTheBidIsJudged() {
        // Table mode with a one-move deal, so the bid check below can pass.
        val a = start(deal(PowerMode.OFF, 1), table = true)
        settle(a)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tableRow).visibility)
        click(a, R.id.timerButton)
        assertEquals(a.getString(R.string.timer_running, "1:00"), text(a, R.id.timerButton))
        // 61 seconds takes the clock past the one-minute countdown.
        idle(61)
        assertEquals(a.getString(R.string.timer_done), a.findViewById<Button>(R.id.timerButton).text.toString())
        click(a, R.id.bidMinus)
        assertEquals(a.getString(R.string.bid_none), text(a, R.id.bidText))
        // From no bid, 31 presses reach 30, so the first press gives 0.
        repeat(31) { click(a, R.id.bidPlus) }
        assertEquals(a.getString(R.string.bid_value, 30), text(a, R.id.bidText))
        solve(a)
        // One move is within the bid of 30, so a bid_ok line is added below the status.
        assertTrue(text(a, R.id.status).endsWith("\n" + a.getString(R.string.bid_ok, 30)))
    }

    @Test
    fun targetIconTapTellsWhatTheTargetIs() {
        // The large board's fifth token, the kaleidoscope (symbol 5).
        val game = OfflineRules.create(Random(1), false, BoardMap.LARGE, PowerMode.OFF)
        // Picks the target with symbol 5 for robot colour 2.
        game.targetIndex = game.board.targets.indexOfFirst { it.symbol == 5 && it.color == 2 }
        val a = start(game)
        click(a, R.id.targetIcon)
        assertEquals("Kaleidoscope for the blue robot", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun buttonsPickModeSelectsOnlyThroughThePicker() {
        // Pick mode is stored in the profile before the launch, so the activity starts with the
        // picker shown.
        ProfileUtil.updateProfile(RuntimeEnvironment.getApplication()) { it.copy(pickMode = PickMode.BUTTONS) }
        val a = start(deal(PowerMode.OFF, 1))
        val r = a.game.target!!.color
        val other = (r + 1) % 4
        val picker = a.findViewById<View>(R.id.robotPicker)
        assertEquals(View.VISIBLE, picker.visibility)
        // In this mode, a tap on the board leaves the selection on the target robot.
        touch(a, a.game.robots[other])
        assertEquals(r, a.board.selected)
        // The picker's width is split evenly among the robots, and x is the centre of the other
        // robot's slot.
        val x = (other + 0.5f) * picker.width / a.game.robots.size
        picker.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, x, 10f, 0))
        picker.dispatchTouchEvent(MotionEvent.obtain(0L, 20L, MotionEvent.ACTION_UP, x, 10f, 0))
        assertEquals(other, a.board.selected)
    }
}
