/*
 * Validates four quadrant choices, each slot 0 to 3 used once with a variant in range, and encodes
 * them as comma-joined codes.
 */
package app.robots

data class BoardLayout(val quads: ArrayList<QuadChoice>, val map: BoardMap) {
    init {
        require(quads.size == 4) { "Genau vier Quadranten nötig" }
        require(quads.map { it.slot }.toSet() == setOf(0, 1, 2, 3)) { "Jeder Platz genau einmal" }
        quads.forEach { require(it.variant in 0 until map.variants()[it.slot]!!.size) { "Ungültige Variante" } }
    }

    /**
     * The codes are prefixed with "prefix:" unless the map's prefix is empty.
     */
    fun toCode(): String = quads.joinToString(",") { it.code() }
        .let { if (map.prefix.isEmpty()) it else "${map.prefix}:$it" }
}
