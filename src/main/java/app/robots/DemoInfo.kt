/*
 * Demo record: index and slot both return idx, maxMoves returns bid.
 */
package app.robots

data class DemoInfo(val idx: Int, val uid: String, val bid: Int, val start: Long)
{
    val index get() = idx
    val slot get() = idx
    val maxMoves get() = bid
    val startedAt get() = start
}
