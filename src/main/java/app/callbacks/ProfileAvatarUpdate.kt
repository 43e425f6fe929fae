package app.callbacks

import app.robots.PlayerProfile

/** Copies the profile with its avatar set to [which]. */
class ProfileAvatarUpdate(private val `which`: Int) : (Any?) -> Any? {

    /**
     * All other fields keep the values of the profile passed in.
     */
    override fun invoke(p1: Any?): Any? {
        // Throws if the argument is not a PlayerProfile.
        return (p1 as PlayerProfile).copy(avatar = `which`)
    }
}
