package app.callbacks

/** The pick action of one settings row (0 mode, 1 timer, 2 map, 3 power): saves the picked value. */
class SettingChipAction(val panel: SettingsPanel, val row: Int) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // Rows other than 0 to 2 fall to the power row with list kind 0; the timer row passes the
        // index itself.
        panel.saveRoomSettings(
            when (row) {
                0 -> ListItemUpdater(panel, index, 1)
                1 -> IntStateUpdater(index)
                2 -> ListItemUpdater(panel, index, 2)
                else -> ListItemUpdater(panel, index, 0)
            }
        )
    }
}
