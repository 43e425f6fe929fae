package app.robots

class Route(edgeTop: List<Int>, edgeLeft: List<Int>, walls: List<WallSpec>) {
    /**
     * A single top and left edge is wrapped into one-element lists.
     */
    constructor(top: Int, left: Int, walls: List<WallSpec>) : this(listOf(top), listOf(left), walls)
    val edgeTop = edgeTop
    val edgeLeft = edgeLeft
    val walls = walls

    /** BoardFactory's names for [edgeTop] and [edgeLeft]. */
    val top: List<Int> get() = edgeTop
    val left: List<Int> get() = edgeLeft
}

/**
 * One quadrant plan: the walls on its top and left edges and its wall corners. PlanData names it
 * Route.
 */
typealias WallEdges = Route
