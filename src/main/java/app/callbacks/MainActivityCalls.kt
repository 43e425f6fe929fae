package app.callbacks

import android.content.SharedPreferences
import app.robots.GameState
import app.robots.Target
import dev.zalvivex.ricochet.MainActivity

// Names the offline callbacks use for MainActivity members.

fun MainActivity.getPrefs(): SharedPreferences = prefs

/**
 * Only forwards to startSolve under the name the callbacks call.
 */
fun MainActivity.startSolver() = startSolve()

fun GameState.getTarget(): Target? = target
