package app.callbacks

import app.robots.PlayerProfile

/** Copies the profile with its auto-hand flag set to [isOn]. */
class ProfileAutoHandUpdate(private val isOn: Boolean) : (Any?) -> Any? {

    /**
     * copy returns a new instance; the argument itself is not modified here.
     */
    override fun invoke(p1: Any?): Any? {
        // The argument must be a PlayerProfile or the cast throws.
        return (p1 as PlayerProfile).copy(autoHand = isOn)
    }
}
