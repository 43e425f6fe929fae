/*
 * Moves string with a done flag; revision returns at.
 */
package app.robots

data class ShowLive(val moves: String, val done: Boolean, val at: Long)
{
    val revision get() = at
}
