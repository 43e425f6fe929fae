/*
 * Plain holder for a row, column, walls string, width and height.
 */
package app.robots

class Layout( val row: Int, val col: Int, val walls: String, val width: Int, val height: Int)
