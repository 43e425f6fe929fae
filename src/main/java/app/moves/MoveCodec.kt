package app.moves

import app.robots.Move

/** The move-text codec of the room tree (notation.encodeMoves/parseMoves) under the name the screen uses. */
object MoveCodec {
    fun encode(moves: List<Move>): String = notation.encodeMoves(moves)

    /**
     * A null result means the text did not parse, which Room treats as invalid.
     */
    fun parse(text: String?): List<Move>? = notation.parseMoves(text)
}
