package callbacks

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

/** Opens the offline game's preferences; MainActivity hands it to lazy() as kind 3. */
class PrefsLoader(private val activity: Activity, kind: Int) : () -> SharedPreferences {
    override fun invoke(): SharedPreferences = activity.getSharedPreferences("ricochet", Context.MODE_PRIVATE)
}
