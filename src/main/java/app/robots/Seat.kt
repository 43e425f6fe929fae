/*
 * Immutable player row with identity, avatar, score and bid, plus role and round-status flags.
 */
package app.robots

data class Seat(
    val uid: String,
    val name: String,
    val avatar: Int,
    val score: Int,
    val host: Boolean,
    val online: Boolean,
    val me: Boolean,
    val bid: Int,
    val signFailed: Boolean,
    val hand: Boolean,
    val done: Boolean,
    val active: Boolean,
    val winner: Boolean,
)
