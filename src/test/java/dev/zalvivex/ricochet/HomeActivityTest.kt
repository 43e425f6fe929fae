/*
 * Checks that each home-screen button starts the right activity, and that only the two
 * MainActivity buttons pass a tableMode extra.
 */
package dev.zalvivex.ricochet

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Test
    fun eachButtonOpensItsScreen() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val expected = listOf(
            Triple(R.id.homePlay, MainActivity::class.java, false),
            Triple(R.id.homeTable, MainActivity::class.java, true),
            Triple(R.id.homeOnline, OnlineActivity::class.java, null),
            Triple(R.id.homeProfile, ProfileActivity::class.java, null),
        )
        for ((button, screen, tableMode) in expected) {
            home.findViewById<View>(button).performClick()
            // nextStartedActivity takes each started intent in turn, so every loop pass sees the
            // intent from its own click.
            val started = shadowOf(home).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            // null stands for an intent with no tableMode extra, which the Online and Profile
            // buttons are expected to send.
            assertEquals(tableMode, if (started.hasExtra("tableMode")) started.getBooleanExtra("tableMode", false) else null)
        }
    }
}
