package common

import app.robots.Bid
import app.robots.BoardLayout
import app.robots.BoardMap
import app.robots.Move
import app.robots.RoomGame
import game.ServerTime
import kotlin.random.Random

fun encodeMoves(moves: List<Move>): String = notation.encodeMoves(moves)

fun parseMoves(text: String?): List<Move>? = notation.parseMoves(text)

/** A player's entry in rooms/<code>/players; the avatar only when it is one of 0..9. */
fun playerEntry(avatar: Int, name: String): Map<String, Any?> =
    mapOf("name" to name, "online" to true, "seen" to ServerTime) + if (avatar in 0..9) mapOf("avatar" to avatar) else emptyMap()

/** The offline dealer's random layout of [map]. */
fun randomLayout(rng: Random, map: BoardMap): BoardLayout = rules.OfflineRules.randomLayout(rng, map)

/** Host: the bidder at [index] of the valid bids demonstrates now. */
fun demoUpdate(index: Int, bid: Bid): Map<String, Any?> = mapOf(
    "game/phase" to "demo",
    "game/demo" to mapOf("idx" to index, "uid" to bid.uid, "bid" to bid.n, "start" to ServerTime),
    "touched" to ServerTime
)

/** Host: the round ends unsolved and goes to the reveal. */
fun noSolutionUpdate(g: RoomGame): Map<String, Any?> = mapOf(
    "game/phase" to "reveal",
    "game/result" to mapOf("round" to g.round, "winner" to ""),
    "touched" to ServerTime
)

/** Host: [uid] wins the round with [moves] and gets a point in this game. */
fun solvedUpdate(g: RoomGame, uid: String, moves: String): Map<String, Any?> = mapOf(
    "game/phase" to "reveal",
    "game/result" to mapOf("round" to g.round, "winner" to uid, "moves" to moves),
    "game/score/$uid" to g.getRank(uid) + 1,
    "touched" to ServerTime
)

fun endShowUpdate(): Map<String, Any?> = mapOf("game/show" to null, "touched" to ServerTime)
