package app.callbacks

import dev.zalvivex.ricochet.MainActivity

/**
 * Offline end actions: kinds 0 and 1 run when an undo animation (a jump or a plain slide) has
 * ended and refresh the screen; kind 2 deals a new game.
 */
class MoveDoneCallback(private val activity: MainActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        // Every kind except 2 just refreshes the screen, so kinds 0 and 1 behave alike, as does
        // any unknown kind.
        when (kind) {
            2 -> activity.newGame()
            else -> activity.updateUi()
        }
    }
}

/** The new game the menu's confirm dialog deals, MoveDoneCallback kind 2. */
typealias MainActivityAction = MoveDoneCallback

/** The offline menu's item handler is MenuItemListener kind 0. */
typealias MenuClickListener = MenuItemListener
