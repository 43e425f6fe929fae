package results

import app.robots.BoardLayout
import app.robots.BoardMap
import app.robots.QuadChoice

/** The solve result under the name MainActivity uses. */
typealias ValueCallback = state.GameLoadState

/** The solve result under the name Dispatcher uses. */
typealias ActionResult = state.GameLoadState

/**
 * The inverse of BoardLayout.toCode(): "[prefix:]slot.variant.m" four times, comma-separated; no
 * prefix means the map whose prefix is empty. Throws on a code that names no valid layout.
 */
fun parseLayout(code: String): BoardLayout {
    val prefix = if (':' in code) code.substringBefore(':') else ""
    val map = BoardMap.entries.first { it.prefix == prefix }
    // With no colon, substringAfter returns the whole code.
    val quads = code.substringAfter(':').split(',').map { quad ->
        val (slot, variant, mirrored) = quad.split('.').map(Integer::parseInt)
        QuadChoice(slot, variant, mirrored == 1)
    }
    return BoardLayout(ArrayList(quads), map)
}
