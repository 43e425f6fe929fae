/*
 * Forwards each checkbox change to ProfileUtil as a ProfileAutoHandUpdate carrying the new checked
 * state.
 */
package app.callbacks

import android.widget.CompoundButton
import app.ui.helpers.ProfileUtil
import dev.zalvivex.ricochet.ProfileActivity

class ProfileCheckListener(private val profile: ProfileActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        ProfileUtil.updateProfile(profile, ProfileAutoHandUpdate(checked))
    }
}
