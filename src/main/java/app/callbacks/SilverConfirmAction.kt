package app.callbacks

import dev.zalvivex.ricochet.MainActivity

/** Confirmed silver robot toggle: stores the choice and deals a game with 4 or 5 robots. */
class SilverConfirmAction(private val activity: MainActivity, private val silver: Boolean) : () -> Unit {
    override fun invoke() {
        // Saved before dealing, so the stored choice already matches the new game.
        activity.getPrefs().edit().putBoolean("silver", silver).apply()
        activity.newGame(silver = silver)
    }
}
