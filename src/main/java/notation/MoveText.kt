package notation

import app.robots.Move

/** Writes moves as "robot.dir.power.dist" joined by commas; "" is no moves. */
fun encodeMoves(moves: List<Move>): String = moves.joinToString(",") { "${it.robot}.${it.dir}.${it.power}.${it.dist}" }

/** Reads [encodeMoves] text; null when the text is malformed. */
fun parseMoves(text: String?): List<Move>? {
    if (text == null) return null
    // This is checked first because splitting "" gives one empty field, which would count as
    // malformed.
    if (text.isEmpty()) return emptyList()
    return text.split(",").map { part ->
        val f = part.split(".").map { it.toIntOrNull() ?: return null }
        if (f.size != 4 || f[0] !in 0..4 || f[1] !in 0..3 || f[2] !in 0..2 || f[3] < 0) return null
        Move(f[0], f[1], f[2], f[3])
    }
}
