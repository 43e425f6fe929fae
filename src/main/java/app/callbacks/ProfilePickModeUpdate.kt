package app.callbacks

import app.robots.PlayerProfile
import dev.zalvivex.ricochet.ProfileActivity

/** Copies the profile with the activity's pick mode option at [index]. */
class ProfilePickModeUpdate(private val activity: ProfileActivity, private val index: Int) :
    (Any?) -> Any? {

    /**
     * The option is read from the activity each time this runs, not when the update is created.
     */
    override fun invoke(p1: Any?): Any? {
        // Index must be within pickModes.
        return (p1 as PlayerProfile).copy(pickMode = activity.pickModes.get(index))
    }
}
