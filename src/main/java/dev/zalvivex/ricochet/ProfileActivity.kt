package dev.zalvivex.ricochet

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import app.callbacks.InsetsPaddingListener
import app.callbacks.NameSetter
import app.callbacks.ProfileCheckListener
import app.callbacks.ProfilePickModeUpdate
import app.callbacks.ProfileAvatarUpdate
import app.robots.PickMode
import app.robots.PlayerProfile
import app.ui.helpers.ProfileUtil
import dev.zalvivex.ricochet.ui.PlayerBarView

/** The player's name, avatar, way of picking a robot and auto hand; each change is stored at once. */
class ProfileActivity : Activity() {

    /** The pick mode options in the order of the pick mode group's buttons. */
    val pickModes: List<PickMode> = PickMode.entries

    private lateinit var avatarButtons: List<RadioButton>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        findViewById<View>(R.id.profileRoot).setOnApplyWindowInsetsListener(InsetsPaddingListener(16, 3))
        // The profile is read once here, and every control below is set from it before its
        // listener is attached. This way, showing the stored values does not store them again.
        val profile = ProfileUtil.loadProfile(this)

        val nameInput = findViewById<EditText>(R.id.profileName)
        nameInput.setText(profile.name)
        // The watcher is added after setText, so filling in the stored name does not write it
        // back. Each edit then stores the whole current text.
        nameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                ProfileUtil.updateProfile(this@ProfileActivity, NameSetter(0, s.toString()))
            }
        })

        val avatarIds = intArrayOf(
            R.id.profileAvatar0, R.id.profileAvatar1, R.id.profileAvatar2, R.id.profileAvatar3, R.id.profileAvatar4,
            R.id.profileAvatar5, R.id.profileAvatar6, R.id.profileAvatar7, R.id.profileAvatar8, R.id.profileAvatar9,
        )
        // A button's position in avatarIds is its avatar number. The ten ids must stay in step
        // with the ten marks in PlayerBarView.LABELS.
        avatarButtons = avatarIds.map { findViewById<RadioButton>(it) }
        avatarButtons.forEachIndexed { index, button ->
            // The same marks the players bar of an online room shows for the avatars.
            button.text = PlayerBarView.LABELS[index]
            // The view is redrawn from the profile returned by the update, not from the button
            // that was clicked.
            button.setOnClickListener { showAvatar(ProfileUtil.updateProfile(this, ProfileAvatarUpdate(index))) }
        }
        showAvatar(profile)

        val pickGroup = findViewById<RadioGroup>(R.id.profilePickMode)
        (pickGroup.getChildAt(pickModes.indexOf(profile.pickMode)) as RadioButton).isChecked = true
        // Attached after the initial check, so that check does not store the mode again.
        pickGroup.setOnCheckedChangeListener { group, checkedId ->
            val index = group.indexOfChild(group.findViewById<View>(checkedId))
            ProfileUtil.updateProfile(this, ProfilePickModeUpdate(this, index))
        }

        val autoHand = findViewById<CheckBox>(R.id.profileAutoHand)
        // Set before the listener is attached, for the same reason as the name.
        autoHand.isChecked = profile.autoHand
        autoHand.setOnCheckedChangeListener(ProfileCheckListener(this))
    }

    /** The avatar buttons sit in a grid, not a RadioGroup, so only the profile's one is kept checked here. */
    private fun showAvatar(profile: PlayerProfile) {
        // Unchecks every other button. An avatar outside 0..9 leaves none checked.
        avatarButtons.forEachIndexed { index, button -> button.isChecked = index == profile.avatar }
    }
}
