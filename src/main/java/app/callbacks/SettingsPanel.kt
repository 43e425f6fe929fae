/*
 * Drives the room settings block of the online screen: four chip rows for mode, timer, map and
 * power, their description texts, a silver checkbox and a hint line. The constructor looks up the
 * views and fills each row once, tagging the rows 0 to 3 for SettingChipAction. bindRoom marks the
 * chips that match a room and enables them only for the host. Changes come back through
 * saveRoomSettings, which maps the current settings to new ones, stores them in preferences and
 * writes them to the room.
 */
package app.callbacks

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import app.online.OnlineGameManager
import app.robots.BoardMap
import game.ServerTime
import app.robots.PowerMode
import app.robots.RoomSettings
import app.robots.Room
import dev.zalvivex.ricochet.OnlineActivity
import dev.zalvivex.ricochet.R

/** Room settings chips of the online screen; only the host may change them. */
class SettingsPanel(activity: OnlineActivity, contentView: View) {
    val activity: OnlineActivity = activity

    fun bindRoom(room: Room) {
        // saveRoomSettings does nothing while room is still null, so this must run first.
        this.room = room
        val host = OnlineGameManager.isRoomHost()
        val settings = room.clock
        // Chips are selected by position in the same lists they were built from, so an unknown
        // value gives -1 and leaves no chip selected.
        setChipsSelected(modeLayout, modeKeys.indexOf(settings.mode), host)
        setChipsSelected(timerLayout, RoomSettings.TIMER_OPTIONS.indexOf(settings.timerSec), host)
        val map = settings.map
        setChipsSelected(mapLayout, mapValues.indexOf(map), host)
        val power = settings.power
        setChipsSelected(powerLayout, powers.indexOf(power), host)
        val powerDescRes = when (power) {
            PowerMode.OFF -> R.string.power_desc_off
            PowerMode.ALL -> R.string.power_desc_all
            PowerMode.RANDOM -> R.string.power_desc_random
        }
        powerDescView.text = activity.getString(powerDescRes)
        val modeDescRes = if (settings.bid()) R.string.set_mode_bid_desc else R.string.set_mode_submit_desc
        modeDescView.setText(modeDescRes)
        mapDescView.text = activity.getString(R.string.set_map_desc, map.size, map.size, map.targetCount())
        silverCheck.isChecked = room.silver
        // Only the host can change settings / the silver hand.
        silverCheck.isEnabled = host
        hintView.visibility = if (host) View.GONE else View.VISIBLE
    }

    fun populateChips(layout: LinearLayout, list: List<String>, onPick: (Int) -> Unit) {
        var index = 0
        // Clears the existing chips, so calling this again replaces the row instead of adding to
        // it.
        layout.removeAllViews()
        for (s in list) {
            val view = activity.layoutInflater
                .inflate(R.layout.chip, layout, false) as TextView
            view.setText(s)
            // index follows list order, so chip i is built with position i; the pick handler must
            // read the same ordered list (modeKeys, TIMER_OPTIONS, mapValues or powers).
            view.setOnClickListener(ChipClickListener(onPick, index++, 0))
            layout.addView(view)
        }
    }

    fun setChipsSelected(layout: LinearLayout, selectedIndex: Int, host: Boolean) {
        val childCount = layout.childCount
        var i = 0
        while (i < childCount) {
            val child = layout.getChildAt(i)
            // At most one chip is selected, and -1 or any index outside the row selects none;
            // every chip is enabled or disabled together, by host status.
            child.isSelected = i == selectedIndex
            child.isEnabled = host
            i++
        }
    }

    /**
     * p gets the room's current settings and silver flag and returns the replacement pair; it is
     * called only when a room is bound and this user is host.
     */
    fun saveRoomSettings(p: (RoomSettings, Boolean) -> Pair<RoomSettings, Boolean>) {
        val room = room ?: return
        if (!OnlineGameManager.isRoomHost()) return
        val result = p.invoke(room.clock, room.silver)

        val settings = result.first
        val silver = result.second
        // The preferences are written even when the room write below is skipped, so the last
        // choice is kept locally.
        activity.getPrefs().edit()
            .putInt("hostTimer", settings.timerSec)
            .putString("hostMode", settings.mode)
            .putString("hostMap", settings.map.key)
            .putString("hostPower", settings.power.key)
            .putBoolean("hostSilver", silver)
            .apply()
        val current = OnlineGameManager.gameState
        // Host status is checked again here; with no game state, or while the state's mode is
        // "play", the room is not updated.
        if (current == null || !OnlineGameManager.isRoomHost() || current.mode == "play") return
        // Settings, silver flag and a server timestamp under touched are sent together in one
        // write.
        OnlineGameManager.writeRoomState(
            mapOf(
                "meta/settings" to settings.toMap(),
                "meta/silver" to silver,
                "touched" to ServerTime
            ),
            null
        )
    }

    val modeKeys: List<String> = arrayOf("submit", "bid").asList()
    val modeLayout: LinearLayout
    val modeDescView: TextView
    val timerLayout: LinearLayout
    val mapLayout: LinearLayout
    val mapDescView: TextView
    val powerLayout: LinearLayout
    val powerDescView: TextView
    val powers: List<PowerMode> = PowerMode.entries
    val silverCheck: CheckBox
    val hintView: TextView
    var room: Room? = null
    /**
     * Property initializers run in declaration order before the init block below, which reads
     * mapValues and powers; declaring them after init would leave them null there.
     */
    val mapValues: List<BoardMap> = arrayOf(BoardMap.SMALL, BoardMap.STANDARD, BoardMap.LARGE).asList()

    init {
        modeLayout = contentView.findViewById(R.id.setMode)
        modeDescView = contentView.findViewById(R.id.setModeDesc)
        timerLayout = contentView.findViewById(R.id.setTimer)
        mapLayout = contentView.findViewById(R.id.setMap)
        mapDescView = contentView.findViewById(R.id.setMapDesc)
        powerLayout = contentView.findViewById(R.id.setPower)
        powerDescView = contentView.findViewById(R.id.setPowerDesc)
        silverCheck = contentView.findViewById(R.id.setSilver)
        hintView = contentView.findViewById(R.id.setHint)
        populateChips(
            modeLayout,
            arrayOf(
                activity.getString(R.string.set_mode_submit),
                activity.getString(R.string.set_mode_bid)
            ).asList(),
            SettingChipAction(this, 0)
        )

        val timerOptions: List<Int> = RoomSettings.TIMER_OPTIONS
        val timerLabels: MutableList<String> = ArrayList(timerOptions.size)

        for (seconds in timerOptions) {
            val string: String
            // Under a minute the seconds text is used, whole minutes use the minutes text, and
            // anything else is m:ss, e.g. 90 gives 1:30.
            if (seconds < 60) {
                string = activity.getString(R.string.set_timer_s, seconds)
            } else {
                val rest = seconds % 60
                if (rest == 0) {
                    string = activity.getString(R.string.set_timer_min, seconds / 60)
                } else {
                    string = String.format("%d:%02d", seconds / 60, rest)
                }
            }
            timerLabels.add(string)
        }
        populateChips(timerLayout, timerLabels, SettingChipAction(this, 1))
        val mapChips = mapLayout
        val maps = mapValues
        val mapContext: Context = activity
        val mapLabels: MutableList<String> = ArrayList(maps.size)

        for (map in maps) {
            val labelRes: Int = when (map) {
                BoardMap.SMALL -> R.string.map_small
                BoardMap.STANDARD -> R.string.map_standard
                BoardMap.LARGE -> R.string.map_large
            }
            val string = mapContext.getString(labelRes)
            mapLabels.add(string)
        }
        populateChips(mapChips, mapLabels, SettingChipAction(this, 2))
        val powerChips = powerLayout
        val powerList = powers
        val powerContext: Context = activity
        val powerLabels: MutableList<String> = ArrayList(powerList.size)

        val iterator = powerList.iterator()
        while (iterator.hasNext()) {
            val power = iterator.next()
            val labelRes: Int = when (power) {
                PowerMode.OFF -> R.string.power_off
                PowerMode.ALL -> R.string.power_all
                PowerMode.RANDOM -> R.string.power_random
            }
            val string = powerContext.getString(labelRes)

            powerLabels.add(string)
        }
        populateChips(powerChips, powerLabels, SettingChipAction(this, 3))

        // A click listener is used rather than a checked-change listener, so bindRoom setting
        // isChecked does not trigger SilverToggleListener.
        silverCheck.setOnClickListener(SilverToggleListener(this, 0))
    }
}
