/*
 * Room settings are checked when constructed and exposed as milliseconds, a bid flag and a map
 * with timer, mode, map id and power id; the remaining accessors are aliases.
 */
package app.robots

/** Die Raumeinstellungen — steuern Spielzeit und Spielmodus.
 *  Sanduhr-Optionen in Sekunden. */
data class RoomSettings(val timerSec: Int, val mode: String, val map: BoardMap, val power: PowerMode) {
    init {
        // Only the six listed durations pass, so 75 throws IllegalArgumentException.
        require(timerSec in timerOptions) { "Sanduhr: $timerSec" }
        require(mode == "submit" || mode == "bid") { "Modus: $mode" }
    }

    /**
     * The default of 60 seconds in submit mode passes both checks.
     */
    constructor() : this(60, "submit", BoardMap.STANDARD, PowerMode.OFF)

    val timerMillis get() = timerSec * 1000L
    val isBid get() = mode == "bid"
    fun toMap() = mapOf("timer" to timerSec, "mode" to mode, "map" to map.id, "power" to power.id)
    fun asMap() = toMap()
    val bidding get() = isBid
    fun bid() = isBid
    fun isBidding() = isBid

    companion object {
        val timerOptions = listOf(30, 45, 60, 90, 120, 180)
        val TIMER_OPTIONS get() = timerOptions
    }
}
