/*
 * Maps one argument to a value chosen by mode. Most modes read a single field of a Bid, Target,
 * Player or Blueprint, and a few build text keys. Mode 14 sends on connections as a side effect.
 * The Clock constructor selects mode 16, which prunes a preferences snapshot and returns null.
 */
package mapping

class SelectorFunction(val mode: Int) : kotlin.jvm.functions.Function1<kotlin.Any?, kotlin.Any?> {

    /**
     * Mode 16 has no branch of its own and runs the else branch.
     */
    constructor(clock: timekeeping.Clock) : this(16)

    override fun invoke(p0: kotlin.Any?): kotlin.Any? = when (mode) {
        0 -> {
            (p0 as kotlin.coroutines.CoroutineContext.Element) as? Command
        }

        1 -> {
            (p0 as app.robots.Bid).count
        }

        2 -> {
            (p0 as app.robots.Bid).at
        }

        3 -> {
            (p0 as app.robots.Bid).uid
        }

        4 -> {
            (p0 as app.robots.Target).symbol
        }

        5 -> {
            (p0 as app.robots.Target).color
        }

        6 -> {
            var it = p0 as app.robots.QuadChoice
            // Example: slot 2, variant 1, mirrored gives "2.1.1"; unmirrored gives "2.1.0".
            it.slot.toString() + "." + it.variant + "." + (if (it.mirrored) 1 else 0)
        }

        7 -> {
            var it = p0 as app.robots.HistoryEntry
            val targetText = it.to.toString()
            val robotText = it.from.toString()
            val dirText = it.robot.toString()
            // Fields are joined in the order robot, from, to; a power of 0 is left out, and any
            // other power is appended as a fourth part.
            if (it.power == 0) dirText + ":" + robotText + ":" + targetText
            else dirText + ":" + robotText + ":" + targetText + ":" + it.power
        }

        // A string without '=' comes back whole.
        8 -> {
            (p0 as String).substringBefore('=')
        }

        9 -> {
            (p0 as app.robots.Player).avatar
        }

        10 -> {
            (p0 as app.robots.Player).uid
        }

        11 -> {
            (p0 as app.robots.Blueprint).moves.size
        }

        12 -> {
            (p0 as app.robots.Blueprint).board.at
        }

        13 -> {
            (p0 as app.robots.Blueprint).board.first
        }

        14 -> {
            var e = p0 as links.Batch
            for (child in e.children) {
                // Each child's node index picks the connection that is sent null.
                val connection = e.connections.find(child.node.index)
                connection.send(null)
            }
        }

        15 -> {
            var seat = p0 as app.robots.Seat
            seat.name + ": " + seat.score
        }

        else -> {
            // Keeps only set entries holding the current stamp and stores how many were kept.
            var data = p0 as prefs.Snapshot
            val dataMap = data.entries()
            val timeKey = timekeeping.Clock.key
            var count = 0L
            // The stamp is formatted once, so every set entry is compared against the same one.
            val nowStr = timekeeping.Clock.format(java.lang.System.currentTimeMillis())
            for (entry in dataMap.entries) {
                val v = entry.value
                // Entries that are not sets, including the stored count, are left as they are.
                if (v is kotlin.collections.Set<*>) {
                    val k = entry.key as prefs.Key
                    if (v.contains(nowStr)) {
                        data.put(k, setOf(nowStr))
                        count++
                    } else {
                        data.remove(k)
                    }
                }
            }
            // With nothing kept, the count key is removed rather than stored as 0.
            if (count == 0L) {
                data.remove(timeKey)
            } else {
                data.put(timeKey, count)
            }
            null
        }
    }
}
