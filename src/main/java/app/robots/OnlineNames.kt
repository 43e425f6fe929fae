package app.robots

/** Names the online code uses for types of this package. */
typealias DemoStatus = game.DemoStatus
/**
 * These are only names; values pass between the alias and its type without conversion.
 */
typealias DemoFailure = game.FailReason
typealias DemoState = DemoInfo
typealias Reveal = ShowInfo
typealias Candidate = Blueprint
typealias HostConfig = RoomSettings

/** The server-time marker (game.ServerTime) under the names the callers use. */
val SERVER_TIMESTAMP = game.ServerTime

/**
 * ServerTimestamp.value and SERVER_TIMESTAMP both read the same game.ServerTime.
 */
object ServerTimestamp {
    val value = game.ServerTime
}

/** A room's game result kept in the round's checkpoint: level = round, tag = winner, prefix = moves. */
val TaggedLogger.uid: String get() = tag
val TaggedLogger.moves: String? get() = prefix

fun Target.accepts(robot: Int): Boolean = matches(robot)

fun BoardLayout.encode(): String = toCode()
