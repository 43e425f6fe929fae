package game

import app.robots.Board
import app.robots.BoardFactory
import app.robots.BoardLayout
import kotlin.random.Random

/** The room state read from rooms/<code>. */
typealias RoomState = app.robots.Room

/** The local working copy of the round being played. */
typealias BoardState = app.robots.GameState

typealias StationMove = app.robots.Move

/** Marker for a time filled in by the server on write (sanitizeMap turns it into ServerValue.TIMESTAMP). */
object ServerTime

enum class DemoStatus {
    PENDING, SOLVED, FAILED;

    companion object {
        /**
         * RUNNING and SUCCESS are aliases, not extra constants: values() still lists three
         * entries, and RUNNING is the same object as PENDING.
         */
        val RUNNING = PENDING
        val SUCCESS = SOLVED
    }
}

enum class FailReason { INVALID, TOO_MANY, GAVE_UP, TIMEOUT }

fun buildBoard(layout: BoardLayout): Board = BoardFactory.buildBoard(layout)

fun placeRobots(board: Board, count: Int, rng: Random): IntArray = BoardFactory.pickRandomCells(board, count, rng)
