package app.robots

class WallEdges(edgeTop: List<Int>, edgeLeft: List<Int>, walls: List<Int>?) {
    /**
     * A single top and left edge is wrapped into one-element lists.
     */
    constructor(top: Int, left: Int, walls: List<Int>?) : this(listOf(top), listOf(left), walls)
    val edgeTop = edgeTop
    val edgeLeft = edgeLeft
    val walls = walls
}
