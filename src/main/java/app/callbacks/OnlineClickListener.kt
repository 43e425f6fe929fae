/*
 * Handles clicks on the online screen's controls, and the caseIndex fixed at construction picks
 * the behaviour. The cases cover undoing and resetting moves, submitting and claiming solutions,
 * moving the room between phases, the room menu, editing bids, creating, joining, sharing and
 * leaving rooms, and opening the profile. Most cases read the shared room state from
 * OnlineGameManager and then write to the room database or call back into the activity, usually
 * ending with refreshUi. Failures go to OnlineResultCallback, and its case number decides whether
 * the message appears as a toast (4, 7) or as the screen's pendingError (6).
 */
package app.callbacks

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.Toast
import app.ui.helpers.ProfileUtil
import app.moves.MoveCodec
import app.online.OnlineGameManager
import app.online.RoomSetup
import app.robots.BoardMap
import app.robots.HostConfig
import app.robots.PowerMode
import app.robots.SERVER_TIMESTAMP
import dev.zalvivex.ricochet.OnlineActivity
import dev.zalvivex.ricochet.ProfileActivity
import dev.zalvivex.ricochet.R

class OnlineClickListener(
    private val activity: OnlineActivity,
    private val caseIndex: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val b = activity
        when (caseIndex) {
            // Undo does nothing when there is no game, when the player may not move yet, or while
            // the board is still animating. After removing the last move it publishes the shorter
            // move list, refreshes the UI, and passes the removed move to replayMove.
            0 -> {
            val obj = b
            val currentGame = obj.getCurrentGame()
            if (currentGame == null || !obj.canPlayMove()) {

            } else if (!obj.board.isMoving()) {
                val last = currentGame.undo()
                if (last != null) {
                    obj.publishMoves(currentGame, false)
                    obj.refreshUi()
                    obj.replayMove(currentGame, last)
                }
            }
            }
            // Submits a solved game's played moves as this player's entry for the current round,
            // keyed by the round's state key and the player's uid.
            1 -> {
            val currentGame = b.getCurrentGame()
            if (currentGame != null && b.canPlayMove() && currentGame.solved) {
                val moves = currentGame.playedMoveList()
                val pass: Boolean
                // With autoPass on, the entry also records a pass when OnlineActivity.canPass
                // allows it. A missing room state here returns from onClick, so nothing is
                // submitted.
                if (b.profile.autoPass) {
                    val room = OnlineGameManager.getGameState() ?: return
                    pass = OnlineActivity.canPass(room)
                } else {
                    pass = false
                }
                val onError = OnlineResultCallback(b, 4)
                val gameState = OnlineGameManager.getGameState()
                if (gameState != null) {
                    val state = gameState.state
                    if (state != null) {
                        val uid = OnlineGameManager.getUid()
                        if (uid != null) {
                            val entry = gameState.submissionOf(uid)
                            val best = MoveCodec.parse(entry?.moves)
                            // A new submission must beat the player's earlier one
                            if (best != null && best.size <= moves.size) {
                                onError(OnlineGameManager.text(R.string.online_err_not_shorter, best.size))
                            } else {
                                val deadline = gameState.deadline()
                                // The deadline is compared against server time, not the device
                                // clock. With no deadline, submissions are never refused for
                                // lateness.
                                if (deadline != null && OnlineGameManager.getServerTime() > deadline) {
                                    onError(OnlineGameManager.text(R.string.online_err_too_late))
                                } else {
                                    val ref = OnlineGameManager.database().getReference("rooms/" + gameState.id)
                                    // first keeps the time of the player's first entry for this
                                    // round, so only the first write takes a fresh server
                                    // timestamp and later shorter entries keep it.
                                    val first = entry?.first
                                    val subPath = "subs/" + state.key + "/" + uid
                                    val submission = mapOf(
                                        "moves" to MoveCodec.encode(moves),
                                        "at" to SERVER_TIMESTAMP,
                                        "first" to (first ?: SERVER_TIMESTAMP)
                                    )
                                    val passPath = "pass/" + state.key + "/" + uid
                                    val passValue = if (pass) mapOf("at" to SERVER_TIMESTAMP) else null
                                    // The entry and the pass path go into a single updateChildren
                                    // call built by prepareUpdate. A failure message from it is
                                    // shown as a long toast.
                                    ref.updateChildren(OnlineGameManager.prepareUpdate(mapOf(subPath to submission, passPath to passValue)))
                                        .addOnFailureListener { e -> onError(e.message ?: e.toString()) }
                                }
                            }
                        }
                    }
                }
            }
            }
            // The local claimant sends the played moves through submitMoves. Any other player is
            // asked to confirm giving up, and DialogClickListener case 1 handles the confirm.
            2 -> {
            if (b.isLocalClaimant()) {
                val currentGame = b.getCurrentGame()
                if (currentGame != null) {
                    val g0 = OnlineGameManager.getGameState()
                    if (g0 != null) {
                        val reveal = g0.getReveal()
                        if (reveal != null) {
                            // The claim is accepted only up to 90000 ms after the reveal start, by
                            // server time. For example, with a start of 1000 it goes out through
                            // 91000, and later clicks do nothing.
                            if (b.isLocalClaimant() && OnlineGameManager.getServerTime() <= reveal.start + 90000L) {
                                val moves = currentGame.playedMoveList()
                                OnlineGameManager.submitMoves(moves, true, OnlineResultCallback(b, 7))
                            }
                        }
                    }
                }
            } else {
                AlertDialog.Builder(b).setMessage(
                    R.string.demo_confirm_give_up
                ).setPositiveButton(R.string.lbl_give_up, DialogClickListener(b, 1))
                    .setNegativeButton(R.string.btn_cancel, null).show()
            }
            }
            // In the search phase, the host ends the search. In the reveal phase, before the local
            // game has started, the reveal is moved on, possibly after a confirmation.
            3 -> {
            val gameState = OnlineGameManager.getGameState()
            if (gameState != null) {
                val state = gameState.state
                if (state != null) {
                    if (state.phase == "search") {
                        val gameState2 = OnlineGameManager.getGameState()
                        if (gameState2 != null) {
                            val state2 = gameState2.state
                            // The state is read again and host status is checked right before
                            // writing, so a click from a non-host, or one after the phase has
                            // changed, writes nothing.
                            if (state2 != null && OnlineGameManager.isRoomHost() && state2.phase == "search") {
                                // The reveal writes the current round with an empty winner, and
                                // the extra "reveal/"+key argument goes to pushUpdate along with
                                // the update map.
                                OnlineGameManager.pushUpdate(
                                    mapOf(
                                        "game/phase" to "reveal",
                                        "game/result" to mapOf<String, Any?>(
                                            "round" to state2.round,
                                            "winner" to ""
                                        ),
                                        "touched" to SERVER_TIMESTAMP
                                    ), "reveal/" + state2.key
                                )
                            }
                        }
                    } else {
                        if (state.phase == "reveal" && !b.started) {
                            val size = gameState.raisedHands().size
                            // A running reveal takes priority over raised hands. For example, with
                            // no reveal and 3 raised hands, the raised-hands message shows 3; with
                            // neither, advanceReveal runs without asking.
                            val string: String? = if (gameState.getReveal() != null) {
                                b.getString(R.string.show_confirm_next_running)
                            } else if (size > 0) {
                                b.getString(R.string.show_confirm_next_raised, size)
                            } else {
                                null
                            }
                            if (string == null) {
                                OnlineGameManager.advanceReveal()
                            } else {
                                AlertDialog.Builder(b).setMessage(string)
                                    .setPositiveButton(R.string.btn_ok, DialogClickListener(b, 0))
                                    .setNegativeButton(R.string.btn_cancel, null).show()
                            }
                        }
                    }
                }
            }
            }
            // Builds the room menu, and MenuItemListener case 1 handles item ids 1 to 4. The room
            // id item appears only inside a room, and finish appears only for the host in "play"
            // mode. The order values 0, 1 and 2 place leave last.
            4 -> {
            val popupMenu = PopupMenu(b, view as View)
            val menu = popupMenu.menu
            val roomId = OnlineGameManager.roomId
            if (roomId != null) {
                menu.add(0, 4, 0, b.getString(R.string.online_menu_room, roomId))
            }
            menu.add(0, 1, 0, R.string.online_menu_rules)
            if (OnlineGameManager.isRoomHost()) {
                val gameState = OnlineGameManager.getGameState()
                if (gameState?.mode == "play") {
                    menu.add(0, 2, 1, R.string.online_menu_finish)
                }
            }
            menu.add(0, 3, 2, R.string.online_leave)
            popupMenu.setOnMenuItemClickListener(MenuItemListener(b, 1))
            popupMenu.show()

                }
            5 -> {
            // Shows a short toast describing the round's start piece through
            // ProfileUtil.describeTarget; without room state or round state, nothing is shown.
            val gameState = OnlineGameManager.getGameState()
            if (gameState != null) {
                val state = gameState.state
                if (state != null) {
                    Toast.makeText(b, ProfileUtil.describeTarget(state.getStartPiece()), Toast.LENGTH_SHORT).show()
                }
            }
            }
            6 -> {
            // Lowering the bid is clamped to 1..30, so a bid of 1 stays 1. The new value goes into
            // OnlineGameManager.bidCount before the refresh.
            val bidValue = (b.bidValue() - 1).coerceIn(1, 30)
            OnlineGameManager.bidCount = bidValue
            b.refreshUi()

                }
            7 -> {
            // Raising the bid uses the same 1..30 clamp, so 30 stays 30, and 12 becomes 13.
            val bidValue = (b.bidValue() + 1).coerceIn(1, 30)
            OnlineGameManager.bidCount = bidValue
            b.refreshUi()

                }
            8 -> {
            // A dialog to type a bid. The field starts with the current bid, fully selected, so
            // typing replaces it; the place button hands the field to DialogChoiceListener case 2.
            val editText = EditText(b)
            editText.inputType = 2
            editText.setText(b.bidValue().toString())
            editText.selectAll()
            editText.gravity = 17
            editText.textSize = 28.0f
            AlertDialog.Builder(b).setTitle(
                R.string.bid_type_title
            ).setView(editText)
                .setPositiveButton(R.string.bid_place, DialogChoiceListener(2, editText, b))
                .setNegativeButton(R.string.btn_cancel, null).show()
            editText.requestFocus()

                }
            9 -> {
            b.placeBid()

                }
            10 -> {
            // Creating a room needs a player name from readPlayerName; null stops here without
            // touching the keyboard or the error.
            val name = b.readPlayerName()
            if (name != null) {
                // Hides the keyboard and clears the previous error before the request, so a new
                // failure replaces an old one and does not stack on it.
                val systemService = b.getSystemService("input_method") as InputMethodManager
                systemService.hideSoftInputFromWindow(b.window.decorView.windowToken, 0)
                b.pendingError = null
                val avatar = b.profile.avatar
                // Fall back to default settings if the saved host settings can't be read
                val config = runCatching {
                    // Missing keys give a 60 timer and "submit" mode. The map and power use
                    // whatever fromKey returns for null. An exception anywhere in this block gives
                    // HostConfig() for the whole config.
                    val timer = b.hostPrefs().getInt("hostTimer", 60)
                    val mode = b.hostPrefs().getString("hostMode", "submit") ?: "submit"
                    val map = BoardMap.fromKey(b.hostPrefs().getString("hostMap", null))
                    val power = PowerMode.fromKey(b.hostPrefs().getString("hostPower", null))
                    HostConfig(timer, mode, map, power)
                }.getOrDefault(HostConfig())
                // The silver flag is read outside the fallback and defaults to false.
                val silver = b.hostPrefs().getBoolean("hostSilver", false)
                // Creation errors arrive through callback case 6, which sets pendingError and
                // refreshes the screen instead of showing a toast.
                val onError = OnlineResultCallback(b, 6)
                OnlineGameManager.createRoom(onError, RoomSetup(name, avatar, config, silver))
                b.refreshUi()
            }

                }
            11 -> {
            // The host starts the next game directly. Other players only set players/<uid>/again
            // to true, and a missing uid writes nothing.
            if (OnlineGameManager.isRoomHost()) {
                OnlineGameManager.startGame()
            } else {
                val uid = OnlineGameManager.getUid()
                if (uid != null) {
                    OnlineGameManager.writeRoomState(
                        mapOf("players/$uid/again" to true), null
                    )
                }
            }
            }
            12 -> {
            // Local state is cleared before leaving the room. The pending error is then reset, so
            // the screen shows no earlier error afterwards.
            b.clearLocalState()
            OnlineGameManager.leaveRoom()
            b.pendingError = null
            b.refreshUi()

                }
            13 -> {
            b.submitJoinCode(b.codeInput.text.toString())

                }
            14 -> {
            // Rejoins the room code saved as "lastRoom" in the "online" preferences; if none is
            // saved, nothing happens.
            val lastRoom = b.getSharedPreferences("online", 0).getString("lastRoom", null)
            if (lastRoom != null) {
                b.submitJoinCode(lastRoom)
            }

                }
            15 -> {
            b.shareRoomCode()

                }
            16 -> {
            // Starts the game with no host check, unlike case 11.
            OnlineGameManager.startGame()

                }
            17 -> {
            b.confirmLeave()

                }
            18 -> {
            // Reset is skipped under the same conditions as undo, except that it does not wait for
            // an animation. Instead it cancels the running move before clearing the game's moves,
            // then publishes the empty list and refreshes the selection and the UI.
            val obj = b
            val currentGame = obj.getCurrentGame()
            if (currentGame == null || !obj.canPlayMove()) {

            } else {
                obj.board.cancelMove()
                currentGame.reset()
                obj.publishMoves(currentGame, false)
                obj.refreshSelection()
                obj.refreshUi()
            }

                }
            else -> {
            // Any other index sets profileOpened before opening the profile screen.
            b.profileOpened = true
            b.startActivity(Intent(b, ProfileActivity::class.java))
        }
        }
    }
}
