package app.robots

import app.game.FLAG_ONE
import app.game.FLAG_TWO
import kotlin.random.Random

/** Which powers a round grants: none, both, or a subset drawn from the round's hash. */
enum class PowerMode(val id: String) {
    OFF("off"),
    ALL("all"),
    RANDOM("random");

    /** The name the preference writers use for [id]. */
    val key: String get() = id

    /** The power bits a round with layout hash [hash] grants: power n sets bit n-1. */
    fun pick(hash: Long): Int = when (this) {
        OFF -> 0
        ALL -> FLAG_ONE or FLAG_TWO
        // Seeded by the hash, so every client with the same hash draws the same value 0 to 3:
        // none, power 1, power 2 or both.
        RANDOM -> Random(hash).nextInt(4)
    }

    companion object {
        fun findPower(id: String?): PowerMode = Lookups.findPower(id)

        fun fromKey(key: String?): PowerMode = Lookups.findPower(key)

        fun hashLayout(seed: Int, round: Int, layout: String): Long = Lookups.hashLayout(seed, round, layout)
    }
}
