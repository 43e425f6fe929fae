/*
 * Resolves ids, with null or unknown ids falling back to STANDARD or OFF, and hashes a layout code
 * with seed and round in wrapping Long arithmetic.
 */
package app.robots

object Lookups {

    fun findMap(id: String?): BoardMap = BoardMap.entries.firstOrNull { it.id == id } ?: BoardMap.STANDARD

    fun findPower(id: String?): PowerMode = PowerMode.entries.firstOrNull { it.id == id } ?: PowerMode.OFF

    fun hashLayout(seed: Int, round: Int, layout: String): Long {
        var h = 1125899906842597L
        for (c in layout) h = 31 * h + c.code
        return seed * 4099L + h * 1000003L + round
    }
}
