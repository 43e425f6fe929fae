/*
 * Runs one dialog action chosen by the mode given at construction and ignores which dialog or
 * button fired it: mode 0 advances the reveal, 1 publishes the current game's moves, 2 lets only
 * the room host end a game, and any other mode leaves the room and resets the screen.
 */
package app.callbacks

class DialogClickListener(val activity: dev.zalvivex.ricochet.OnlineActivity, val mode: Int) : android.content.DialogInterface.OnClickListener {
    override fun onClick(p0: android.content.DialogInterface?, p1: Int) = when (mode) {
        0 -> app.online.OnlineGameManager.advanceReveal()
        1 -> {
            val game = activity.getCurrentGame()
            if (game != null) {
                activity.publishMoves(game, true)
            } else {
            }
        }

        2 -> {
            if (!app.online.OnlineGameManager.isRoomHost()) {
            } else {
                val round = app.online.OnlineGameManager.gameState
                // A null game state also fails this check, so the game is finished only while its
                // mode is exactly "play".
                if (round?.mode != "play") {
                } else {
                    app.online.OnlineGameManager.pushUpdate(
                        mapOf(
                            "meta/status" to "over",
                            "game/phase" to "over",
                            "touched" to game.ServerTime
                        ),
                        "finish"
                    )
                }
            }
        }

        else -> {
            activity.unlockBoardInput()
            app.online.OnlineGameManager.leaveRoom(activity.session, null, 3)
            activity.pendingError = null
            activity.refreshUi()
        }
    }
}
