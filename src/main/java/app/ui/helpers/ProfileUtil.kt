package app.ui.helpers

import android.content.Context
import android.text.TextUtils
import android.widget.TextView
import app.robots.PickMode
import app.robots.PlayerProfile
import app.robots.PowerMode
import app.robots.Target
import dev.zalvivex.ricochet.R

/** Keeps the player's profile in SharedPreferences, plus small text helpers the screens share. */
object ProfileUtil {
    private const val PREFS = "profile"

    // Named in robot colour order (Target.color) and token kind order (Target.symbol, 4 the wildcard,
    // 5 the large board's kaleidoscope).
    private val colorNames = arrayOf("red", "green", "blue", "yellow", "silver")
    private val symbolNames = arrayOf("fish", "star", "shell", "egg", "gem", "kaleidoscope")

    /** A new player has no name, the first avatar, both ways of picking a robot and auto hand off. */
    fun loadProfile(context: Context): PlayerProfile {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val stored = prefs.getString("pickMode", null)
        val pickMode = PickMode.entries.firstOrNull { it.name == stored } ?: PickMode.BOTH
        return PlayerProfile(prefs.getString("name", "") ?: "", prefs.getInt("avatar", 0), pickMode, prefs.getBoolean("autoHand", false))
    }

    /** Stores what [transform] makes of the stored profile and returns it. */
    fun updateProfile(context: Context, transform: (PlayerProfile) -> Any?): PlayerProfile {
        val profile = transform(loadProfile(context)) as PlayerProfile
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("name", profile.name)
            .putInt("avatar", profile.avatar)
            .putString("pickMode", profile.pickMode.name)
            .putBoolean("autoHand", profile.autoHand)
            .apply()
        return profile
    }

    /** Sets the text only when it differs, so a periodic refresh does not relayout the view. */
    fun setTextIfChanged(view: TextView, text: CharSequence) {
        if (!TextUtils.equals(view.text, text)) view.text = text
    }

    fun powerModeLabel(context: Context, power: PowerMode): String = context.getString(
        when (power) {
            PowerMode.OFF -> R.string.power_off
            PowerMode.ALL -> R.string.power_all
            PowerMode.RANDOM -> R.string.power_random
        }
    )

    /** Tells which robot a target is for, e.g. "Star for the blue robot". */
    fun describeTarget(target: Target): String {
        if (target.isWildcard) return "Gem for any robot"
        val symbol = symbolNames[target.symbol].replaceFirstChar { it.uppercase() }
        return "$symbol for the ${colorNames[target.color]} robot"
    }
}
