package app.robots.plan

/**
 * One wall corner of a quadrant plan, PlanData's 5-argument Move: walls on the [sides] (letters
 * N, E, S, W) of quadrant cell (x, y) and the target of [color] and [symbol] on that cell; colour
 * -1 with symbol 4 is the wildcard. PlanData imports it by this name, since app.robots.Move is a
 * robot move.
 */
data class Move(val x: Int, val y: Int, val sides: String, val color: Int, val symbol: Int)
