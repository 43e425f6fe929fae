/*
 * Robolectric tests of the profile screen and of PlayerProfile's avatar range. The first test
 * edits every field and checks that ProfileUtil already holds the new profile while the screen is
 * open. It then reopens the screen to see each value restored, and starts MainActivity to check
 * that tap mode reaches the offline game. The second checks both ends of the avatar range.
 */
package dev.zalvivex.ricochet

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import app.robots.PickMode
import app.robots.PlayerProfile
import app.ui.helpers.ProfileUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {

    @Test
    fun profileChangesSurviveReopeningAndReachTheGame() {
        // use closes each controller at the end of its block, so the next build is a new screen
        // that knows only what was saved.
        Robolectric.buildActivity(ProfileActivity::class.java).setup().use { screen ->
            val a = screen.get()
            a.findViewById<EditText>(R.id.profileName).setText("Ada")
            a.findViewById<RadioButton>(R.id.profileAvatar7).performClick()
            // The radio button is found by the pick mode's position in the screen's pickModes, not
            // by a fixed index.
            a.findViewById<RadioGroup>(R.id.profilePickMode).getChildAt(a.pickModes.indexOf(PickMode.TAP)).performClick()
            a.findViewById<CheckBox>(R.id.profileAutoHand).performClick()
            assertEquals(PlayerProfile("Ada", 7, PickMode.TAP, true), ProfileUtil.loadProfile(a))
        }
        Robolectric.buildActivity(ProfileActivity::class.java).setup().use { screen ->
            val a = screen.get()
            assertEquals("Ada", a.findViewById<EditText>(R.id.profileName).text.toString())
            assertTrue(a.findViewById<RadioButton>(R.id.profileAvatar7).isChecked)
            assertFalse(a.findViewById<RadioButton>(R.id.profileAvatar0).isChecked)
            val pick = a.findViewById<RadioGroup>(R.id.profilePickMode)
            assertTrue((pick.getChildAt(a.pickModes.indexOf(PickMode.TAP)) as RadioButton).isChecked)
            assertTrue(a.findViewById<CheckBox>(R.id.profileAutoHand).isChecked)
        }
        // Tap mode hides the robot picker of the offline game.
        Robolectric.buildActivity(MainActivity::class.java).setup().use { game ->
            assertEquals(View.GONE, game.get().findViewById<View>(R.id.robotPicker).visibility)
        }
    }

    @Test
    fun avatarOutsideZeroToNineIsRefused() {
        // -1 and 10 lie just outside 0 to 9 and must throw IllegalArgumentException, while 9, the
        // upper edge, is kept.
        for (avatar in intArrayOf(-1, 10)) {
            assertThrows(IllegalArgumentException::class.java) { PlayerProfile("Ada", avatar, PickMode.TAP, false) }
        }
        assertEquals(9, PlayerProfile("Ada", 9, PickMode.TAP, false).avatar)
    }
}
