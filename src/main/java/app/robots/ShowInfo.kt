/*
 * Record of uid, start and round; startedAt and revision both return start.
 */
package app.robots

data class ShowInfo(val uid: String, val start: Long, val round: Int)
{
    val startedAt get() = start
    val revision get() = start
}
