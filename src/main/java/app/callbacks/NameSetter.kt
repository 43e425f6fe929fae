/*
 * Returns a copy of the profile with its name replaced by the stored name, whatever the kind.
 */
package app.callbacks

import app.robots.PlayerProfile

class NameSetter(val kind: Int, val name: String) : Function1<PlayerProfile, PlayerProfile> {
    override fun invoke(p: PlayerProfile): PlayerProfile = when (kind) {
        0 -> p.copy(name = name)
        else -> p.copy(name = name)
    }
}
