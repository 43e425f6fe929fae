/*
 * Builds boards from layouts and keeps up to four of them cached. buildBoard fences the outer edge
 * of one shared wall array. For each quadrant, a QuadrantPlacement adds that quadrant's walls to
 * the array, and each spec's target is turned into a board cell. markWall keeps both faces of a
 * wall in step, and pickRandomCells draws distinct free cells.
 */
package app.robots

import kotlin.random.Random

object BoardFactory {

    @JvmField
    val cache = LinkedHashMap<BoardLayout, Board>()

    @JvmStatic
    fun buildBoard(layout: BoardLayout): Board {
        // A cache hit returns the cached Board instance, and the lock is not held while a missing
        // board is built.
        synchronized(cache) { cache[layout]?.let { return it } }
        val size = layout.map.size
        val top = size / 2
        val walls = IntArray(size * size)

        fun setWall(cell: Int, dir: Int) = markWall(walls, size, cell, dir)

        // North of row 0, south of the last row, west of column 0 and east of the last column.
        for (i in 0 until size) {
            setWall(i, 0)
            setWall((size - 1) * size + i, 2)
            setWall(i * size, 3)
            setWall(i * size + size - 1, 1)
        }

        val targets = arrayListOf<Target>()
        layout.quads.forEachIndexed { index, chosen ->
            val route = layout.map.variants()[chosen.slot]!![chosen.variant]
            val placement = QuadrantPlacement(index, chosen, size, walls)
            placement.build(top - 1, top - 1, 0)
            placement.build(top - 1, top - 1, 3)
            route.top.forEach { x -> placement.build(x, 0, 1) }
            route.left.forEach { y -> placement.build(0, y, 2) }
            route.walls.forEach { spec ->
                spec.sides.forEach {
                    val dir = when (it) {
                        'E' -> 1
                        'N' -> 0
                        'S' -> 2
                        'W' -> 3
                        else -> throw IllegalArgumentException("Unbekannte Richtung: $it")
                    }
                    placement.build(spec.x, spec.y, dir)
                }
                val color = spec.color
                val symbol = spec.symbol
                // A mirrored quadrant swaps x and y before it is rotated.
                val qx = if (chosen.mirrored) spec.y else spec.x
                val py = if (chosen.mirrored) spec.x else spec.y
                var x = qx; var y = py
                // Rotate the quadrant coordinates by 90 degrees per quadrant index.
                repeat(index) {
                    // Each turn maps (x, y) to (size-1-y, x), so with size 16 the point (2, 5)
                    // becomes (10, 2) after one turn.
                    val newX = size - 1 - y
                    y = x; x = newX
                }
                targets.add(Target(color, symbol, y * size + x))
            }
        }

        targets.sortWith(compareBy({ it.color }, { it.cell }))
        val board = Board(size, walls, targets)
        synchronized(cache) {
            cache[layout] = board
            // Keys stay in insertion order and a hit does not move them, so a fifth entry evicts
            // the layout inserted first.
            if (cache.size > 4) cache.remove(cache.keys.first())
        }
        return board
    }

    // Marks a wall on the given side of a cell and the opposite side of its neighbour.
    @JvmStatic
    fun markWall(walls: IntArray, size: Int, cell: Int, dir: Int) {
        walls[cell] = walls[cell] or (1 shl dir)
        // Bit dir means 0 north, 1 east, 2 south, 3 west, and the neighbour gets the opposite bit.
        // With size 16, marking east on cell 17 sets bit 3 on cell 18. Neighbours off the board
        // are skipped.
        val nx = cell % size + if (dir == 1) 1 else if (dir == 3) -1 else 0
        val ny = cell / size + if (dir == 2) 1 else if (dir == 0) -1 else 0
        if (nx in 0 until size && ny in 0 until size)
            walls[ny * size + nx] = walls[ny * size + nx] or (1 shl ((dir + 2) % 4))
    }

    fun pickRandomCells(board: Board, count: Int, rng: Random): IntArray {
        val free = (0 until board.cellCount)
            .filter { !board.isCentre(it) && board.targetsByCell[it] == null }
            .shuffled(rng)
        // Takes the first count shuffled cells that are outside the centre and hold no target, and
        // throws if count exceeds them.
        return IntArray(count) { free[it] }
    }
}
