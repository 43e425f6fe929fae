package app.callbacks

import app.online.OnlineGameManager
import app.robots.BoardMap
import app.robots.GameState
import app.robots.PlayerProfile
import app.robots.PowerMode
import app.robots.RoomSettings
import app.robots.Round
import app.robots.Round2

// The names the online callbacks use for members that exist under other names.

fun OnlineGameManager.getGameState() = gameState

fun OnlineGameManager.isRoomHost() = isRoomHost

fun OnlineGameManager.text(id: Int, vararg args: Any) = formatString(id, *args)

fun OnlineGameManager.database() = getDatabase()

fun OnlineGameManager.prepareUpdate(map: Map<String, Any?>) = toSerializableMap(map)

/** The decompiled default-argument call leaveRoom(receiver, null, mask 3): a plain leaveRoom(). */
fun OnlineGameManager.leaveRoom(session: Any?, mode: String?, mask: Int) = leaveRoom()

val Round.id get() = roundId

fun Round.getReveal() = reveal()

/** The players whose hands are up, earliest first. */
fun Round.getSortedNames() = judges()

fun Round.getScore(uid: String) = score(uid)

fun Round2.getStartPiece() = startPiece

fun GameState.getHints() = ArrayList(hints)

val PlayerProfile.autoPass get() = autoHand

fun RoomSettings.bid() = isBid

val RoomSettings.Companion.TIMER_OPTIONS get() = timerOptions

val BoardMap.key get() = id

val PowerMode.key get() = id

fun BoardMap.Companion.fromKey(key: String?) = findMap(key)

fun PowerMode.Companion.fromKey(key: String?) = findPower(key)
