/*
 * Turns popup menu taps into actions on the screen that opened the menu. The constructor's kind
 * decides how the stored activity is cast and which item-id table applies: kind 0 uses
 * MainActivity with ids 1 to 7, and any other kind uses OnlineActivity with ids 1 to 4. The pick
 * dialogs pass their list and the activity to DialogChoiceListener, whose kind must match the list
 * type it casts to. Every tap is reported as handled, including ids neither table knows.
 */
package app.callbacks

import android.app.Activity
import android.app.AlertDialog
import android.view.MenuItem
import app.robots.BoardMap
import app.robots.PowerMode
import app.ui.helpers.ProfileUtil
import dev.zalvivex.ricochet.MainActivity
import dev.zalvivex.ricochet.OnlineActivity
import dev.zalvivex.ricochet.R
import app.online.OnlineGameManager
import android.widget.PopupMenu

/** Popup menu handler: kind 0 serves the offline game menu, any other kind the online room menu. */
class MenuItemListener(host: Activity, private val kind: Int) :
    PopupMenu.OnMenuItemClickListener {
    /**
     * Kept as a plain Activity and cast in each branch, so pairing a kind with the wrong activity
     * type fails with a ClassCastException on the first tap.
     */
    private val host: Activity = host

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (kind) {
            0 -> {
                val activity = host as MainActivity
                when (item.getItemId()) {
                    1 -> activity.showConfirm(R.string.confirm_new_game, MainActivityAction(activity, 2))

                    2 -> {
                        // The proposed value is the opposite of the stored preference, which
                        // defaults to false when unset, so a first tap offers to turn silver on;
                        // the preference itself is not written here.
                        val silver = !activity.getPrefs().getBoolean("silver", false)
                        activity.showConfirm(R.string.confirm_silver, SilverConfirmAction(activity, silver))
                    }

                    3 -> {
                        // xor true flips the flag, and the new value is saved at once.
                        activity.tableMode = activity.tableMode xor true
                        activity.getPrefs().edit().putBoolean("tableMode", activity.tableMode).apply()
                        // The timer is reset only when table mode is switched off, not when it is
                        // switched on.
                        if (!activity.tableMode) {
                            activity.resetTimer()
                        }
                        activity.updateUi()
                    }

                    4 -> AlertDialog.Builder(activity)
                        .setTitle(R.string.rules_title)
                        .setMessage(
                            (activity.getString(R.string.rules_text)
                                    .toString() + activity.getString(R.string.rules_power))
                        )
                        .setPositiveButton(R.string.btn_ok, null)
                        .show()

                    5 -> AlertDialog.Builder(activity)
                        .setTitle(R.string.app_name)
                        .setMessage(activity.getString(R.string.about_text, "1.5.0"))
                        .setPositiveButton(R.string.btn_ok, null)
                        .show()

                    6 -> {
                        // This list's order sets both the label order and the position the choice
                        // listener indexes, so labels and list must come from the same sequence.
                        val list = arrayOf(BoardMap.SMALL, BoardMap.STANDARD, BoardMap.LARGE).asList()
                        val list1 = ArrayList<String>(list.size)
                        for (map in list) {
                            val size = map.size

                            val nameRes: Int = when (map) {
                                BoardMap.SMALL -> R.string.map_small
                                BoardMap.STANDARD -> R.string.map_standard
                                BoardMap.LARGE -> R.string.map_large
                            }
                            // Each label is formatted with the map name, its size passed twice,
                            // and its target count.
                            list1.add(
                                activity.getString(
                                    R.string.map_pick_item, activity.getString(
                                        nameRes
                                    ), size, size, map.targetCount()
                                )
                            )
                        }
                        // indexOf gives -1 when the current map is not one of the three, which
                        // leaves no item checked; DialogChoiceListener kind 1 asks for
                        // confirmation only when a different map is picked.
                        AlertDialog.Builder(activity)
                            .setTitle(R.string.map_pick_title)
                            .setSingleChoiceItems(
                                list1.toTypedArray(),
                                list.indexOf(activity.game.layout.map),
                                DialogChoiceListener(1, list, activity)
                            )
                            .setNegativeButton(R.string.btn_cancel, null)
                            .show()
                    }

                    7 -> {
                        // Every PowerMode entry is offered in declaration order, and the same list
                        // goes to DialogChoiceListener so the tapped position maps back to a mode.
                        val powers = PowerMode.entries
                        val names = ArrayList<String>(powers.size)
                        for (power in powers) {
                            val name = ProfileUtil.powerModeLabel(activity, power)
                            val descRes: Int = when (power) {
                                PowerMode.OFF -> R.string.power_desc_off
                                PowerMode.ALL -> R.string.power_desc_all
                                PowerMode.RANDOM -> R.string.power_desc_random
                            }
                            val desc = activity.getString(descRes)
                            names.add(name + " – " + desc)
                        }
                        // Picking the mode that is already active just closes the dialog; any
                        // other pick makes DialogChoiceListener kind 0 save it and restart the
                        // puzzle.
                        AlertDialog.Builder(activity)
                            .setTitle(R.string.power_pick_title)
                            .setSingleChoiceItems(
                                names.toTypedArray(),
                                powers.indexOf(activity.game.power),
                                DialogChoiceListener(0, powers, activity)
                            )
                            .setNegativeButton(R.string.btn_cancel, null)
                            .show()
                    }
                }
                return true
            }

            else -> {
                val activity = host as OnlineActivity
                when (item.getItemId()) {
                    // The bid rules text is shown only when a game state exists and its clock
                    // reports bid; with no state, the other rules text is used.
                    1 -> AlertDialog.Builder(activity)
                        .setTitle(R.string.online_menu_rules)
                        .setMessage(
                            (activity.getString(
                                if (OnlineGameManager.gameState?.clock?.bid() == true) R.string.online_rules_bid
                                else R.string.online_rules_text
                            ).toString()
                                    + activity.getString(R.string.online_rules_extra)
                                    .toString() + activity.getString(R.string.online_rules_v15))
                        )
                        .setPositiveButton(R.string.btn_ok, null)
                        .show()

                    // Finishing needs confirmation, and only the OK button reaches
                    // OnlineConfirmListener with code 2.
                    2 -> AlertDialog.Builder(activity)
                        .setMessage(R.string.online_confirm_finish)
                        .setPositiveButton(R.string.btn_ok, OnlineConfirmListener(activity, 2))
                        .setNegativeButton(R.string.btn_cancel, null)
                        .show()

                    3 -> activity.confirmLeave()
                    4 -> activity.shareRoomCode()
                }
                return true
            }
        }
    }
}
