/*
 * Combines a player's uid, online flag and room score into one value. Mode 0 takes a Player and
 * adds its name and me flag, while other modes take a Pair of Player and suffix and add the suffix
 * instead.
 */
package app.callbacks

class KeyedFormatter(val session: app.robots.Room, val mode: Int) : kotlin.jvm.functions.Function1<Any?, Any?> {

    override fun invoke(p0: Any?): Any? = when (mode) {
        0 -> {
            var it = p0 as app.robots.Player
            var value = it.uid
            value += it.name
            value += it.online
            value += it.me
            value += session.getScore(it.uid)
            value
        }

        else -> {
            var entry = p0 as kotlin.Pair<*, *>
            val it = entry.first as app.robots.Player
            val suffix = entry.second
            var value = it.uid
            value += suffix
            value += it.online
            value += session.getScore(it.uid)
            value
        }
    }
}
