package app.callbacks

import app.robots.GameState
import app.robots.PlayerProfile

// The names the online callbacks use for members that exist under other names.

/** The moves played so far, as the submit and show writers take them. */
fun GameState.playedMoveList() = ArrayList(playedMoves)

/** Auto hand: a submission passes the search at once. */
val PlayerProfile.autoPass get() = autoHand
