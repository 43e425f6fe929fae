package app.callbacks

import app.robots.PickMode
import app.robots.PlayerProfile
import dev.zalvivex.ricochet.ProfileActivity

/** Copies the profile with the activity's pick mode option at [index]. */
class ProfilePickModeUpdate(private val activity: ProfileActivity, private val index: Int) :
    (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        val profile = p1 as PlayerProfile
        // Index must be within pickModes; the element is cast to PickMode.
        return profile.copy(pickMode = activity.pickModes.get(index) as PickMode)
    }
}
