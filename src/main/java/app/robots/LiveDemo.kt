/*
 * Demo moves string with gaveUp flag; startedAt returns at.
 */
package app.robots

data class LiveDemo(val moves: String, val gaveUp: Boolean, val at: Long)
{
    val startedAt get() = at
}
