/*
 * Click handler for the game's control buttons: the action number fixed at construction picks one
 * behaviour in onClick, which works directly on the activity's game, board view, hint, timer and
 * bid state. Actions cover advancing a hint, replaying a found solution, moving to the next
 * target, opening the options menu, showing the target, toggling a countdown, undoing a move and
 * changing the bid. Any other number resets the round.
 */
package app.callbacks

import android.app.AlertDialog
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast
import app.robots.BoardMap
import app.robots.Solved
import app.ui.helpers.ProfileUtil
import dev.zalvivex.ricochet.MainActivity
import dev.zalvivex.ricochet.R

class ControlClickListener(val activity: MainActivity, val action: Int) : View.OnClickListener {
        override fun onClick(view: View?) {
            when (action) {
                0 -> activity.advanceHint()
                // Replays the solver's moves from the starting position, but only when a solution
                // is ready; any other solve state makes the tap do nothing.
                1 -> {
                    val sr = activity.solveState
                    if (sr is Solved) {
                        val moves = sr.moves
                        // Any earlier lock and animation are cleared before the reset, then input
                        // is locked again so taps cannot disturb the replay; DeferredRunnable
                        // checks inputLocked before each step.
                        activity.unlockInput()
                        activity.board.cancelMove()
                        activity.game.reset()
                        activity.game.shown = true
                        activity.clearHints()
                        activity.inputLocked = true
                        activity.board.inputEnabled = false
                        activity.updateUi()
                        // The replay starts at move 0 after 450 ms, and the runnable is also kept
                        // in animationRunnable.
                        val r = DeferredRunnable(activity, moves, 0)
                        activity.animationRunnable = r
                        activity.handler.postDelayed(r, 450)
                    }
                }
                2 -> {
                    val g = activity.game
                    // An unplaced game starts a new game instead of moving to another target.
                    if (g.isUnplaced) activity.newGame() else {
                        activity.unlockInput(); activity.board.cancelMove()
                        // Picks the next target; false when none are left.
                        val hasTarget = activity.game.relocate(activity.rng, activity.activeBid())
                        // Hints belong to the old target, so they are cleared and the hint counter
                        // rewound before the solver restarts for the new one.
                        activity.clearHints()
                        activity.hintStep = 0
                        activity.startSolver()
                        activity.updateSelection()
                        activity.onNewTarget()
                        activity.updateUi()
                        // With no target left, a dialog shows rounds played, rounds within the bid
                        // and total moves, and offers a new game.
                        if (!hasTarget) {
                            AlertDialog.Builder(activity)
                                .setTitle(R.string.game_over_title)
                                .setMessage(activity.getString(R.string.stats, activity.game.roundsPlayed, activity.game.roundsWithinBid, activity.game.totalMoves))
                                .setPositiveButton(R.string.btn_new_game, callbacks.NewGameClickListener(activity, 0))
                                .setNegativeButton(R.string.btn_ok, null)
                                .show()
                        }
                    }
                }
                3 -> {
                    val popup = PopupMenu(activity, view!!)
                    val m = popup.menu
                    // Item ids 1 to 7 are what MenuClickListener receives; map, power and table
                    // mode share order 2.
                    m.add(0, 1, 0, R.string.menu_new_game)
                    val silverItem = m.add(0, 2, 1, R.string.menu_silver)
                    silverItem.isCheckable = true
                    silverItem.isChecked = activity.getPrefs().getBoolean("silver", false)
                    // This when has no else branch, so each BoardMap value needs its own label
                    // here.
                    val mapRes = when (activity.game.layout.map) {
                        BoardMap.STANDARD -> R.string.map_standard
                        BoardMap.SMALL -> R.string.map_small
                        BoardMap.LARGE -> R.string.map_large
                    }
                    m.add(0, 6, 2, activity.getString(R.string.menu_map, activity.getString(mapRes)))
                    val pw = activity.game.power
                    m.add(0, 7, 2, activity.getString(R.string.menu_power, ProfileUtil.powerModeLabel(activity, pw)))
                    val tableItem = m.add(0, 3, 2, R.string.menu_table_mode)
                    tableItem.isCheckable = true
                    tableItem.isChecked = activity.tableMode
                    m.add(0, 4, 3, R.string.menu_rules)
                    m.add(0, 5, 4, R.string.menu_about)
                    popup.setOnMenuItemClickListener(MenuClickListener(activity, 0))
                    popup.show()
                }
                4 -> {
                    // Shows the target's description, or a no-target message when getTarget
                    // returns null.
                    val tip = activity.game.getTarget()?.let { ProfileUtil.describeTarget(it) } ?: activity.getString(R.string.no_target)
                    Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show()
                }
                5 -> {
                    // A nonzero timerEnd means a countdown is running, so a tap stops it and
                    // cancels pending ticks; otherwise a 60 000 ms countdown starts from now.
                    if (activity.timerEnd != 0L) {
                        activity.timerEnd = 0
                        activity.handler.removeCallbacks(activity.timerTick)
                        activity.updateTimer()
                    } else {
                        activity.timerEnd = System.currentTimeMillis() + 60_000
                        activity.timerExpired = false
                    }
                    activity.updateTimer()
                }
                6 -> {
                    // Undo is ignored while a replay holds the lock or a move is still animating.
                    if (!activity.inputLocked && !activity.board.isMoving) {
                        val rec = activity.game.undo()
                        if (rec != null) {
                            activity.clearHints()
                            activity.updateUi()
                            // A power-2 move is animated back from its end to its start, using the
                            // direction, blocked stop and slide end computed from the current
                            // robots; other moves animate plainly with -1 for those values and a
                            // different callback kind.
                            if (rec.power == 2) {
                                val dir = activity.game.board.getDirection(rec.from, rec.to)
                                val finalPos = activity.game.board.slideFrom(activity.game.robots, rec.robot, dir)
                                val blocked = activity.game.board.getBlockedStop(activity.game.robots, rec.robot, dir)
                                activity.board.startMove(rec.robot, rec.to, rec.from, false, 2, blocked, finalPos, MoveDoneCallback(activity, 0))
                            } else {
                                activity.board.startMove(rec.robot, rec.to, rec.from, false, 0, -1, -1, MoveDoneCallback(activity, 1))
                            }
                        }
                    }
                }
                // The bid stays within 0 to 30: from 30, plus gives 31, which is clamped back to
                // 30.
                7 -> { activity.bid = (activity.bid - 1).coerceIn(0, 30); activity.updateUi() }
                8 -> { activity.bid = (activity.bid + 1).coerceIn(0, 30); activity.updateUi() }
                else -> {
                    // Input is released and any animation and hints are dropped before the reset.
                    activity.unlockInput(); activity.board.cancelMove(); activity.game.reset(); activity.clearHints(); activity.updateUi()
                }
            }
        }
    }
