package app.robots

import kotlin.math.abs

class Board(
    val size: Int,
    walls: IntArray,
    val targets: ArrayList<Target>
) {
    val cellCount: Int = size * size
    /**
     * For size 16 this is 7, so the centre square covers columns and rows 7 and 8.
     */
    val centre: Int = size / 2 - 1          // linke obere Koordinate des zentralen 2x2
    val walls: IntArray                     // Wandmaske pro Zelle, Bit = Richtung
    val targetsByCell = arrayOfNulls<Target>(cellCount)

    init {
        require(size >= 4 && size % 2 == 0) { "Seitenlänge muss gerade sein" }
        require(walls.size == cellCount) { "Brett braucht $cellCount Zellen" }
        // The array is copied so that later changes to the caller's array do not affect the wall
        // masks or stops.
        this.walls = walls.copyOf()
        targets.forEach { targetsByCell[it.cell] = it }
    }



    /**
     * Berechnet die Zielzelle eines Zugs auf [robots], ohne [robots] zu
     * verändern. Liefert -1, wenn der Zug ungültig ist.
     */
    fun moveRobot(robots: IntArray, m: Move): Int {
        val dir = m.dir
        val dist = m.dist
        if (m.robot !in robots.indices || dir !in 0..3) return -1
        val from = robots[m.robot]

        return when (m.power) {
            0 -> if (dist != 0) -1 else {
                // Roboter rollt bis zum vollen Stop, ohne Bewegung ungültig
                val stop = slideFrom(robots, m.robot, dir)
                if (stop == from) -1 else stop
            }

            // The move must end strictly short of the full stop. For example, if the stop is 3
            // cells away, dist may be 1 or 2.
            1 -> if (dist < 1 || dist >= distance(robots, m.robot, dir)) -1 else {
                (from + dist * getStep(dir))
            }

            2 -> if (dist != 0) -1 else {
                // Roboter springt über die Wand und rollt dahinter weiter
                val stop = getBlockedStop(robots, m.robot, dir)
                // After the jump the robot keeps sliding in the same direction from the cell
                // behind the wall.
                if (stop < 0) -1 else slide(robots, m.robot, stop, dir)
            }

            else -> -1
        }
    }

    /** Nachbarzelle von [cell] in Richtung [dir], -1 am Brettrand. */
    fun neighbour(cell: Int, dir: Int): Int {
        val x = cell % size
        val y = cell / size
        val nx = x + if (dir == 1) 1 else if (dir == 3) -1 else 0
        val ny = y + if (dir == 2) 1 else if (dir == 0) -1 else 0
        if (nx !in 0 until size || ny !in 0 until size) return -1
        return ny * size + nx
    }

    fun slideFrom(robots: IntArray, robot: Int, dir: Int): Int {
        return slide(robots, robot, robots[robot], dir)
    }

    // Stop beim Rutschen von [from] in Richtung [dir]; andere Roboter bremsen davor ab
    fun slide(robots: IntArray, robot: Int, from: Int, dir: Int): Int {
        val step = stops[from * 4 + dir]

        // If the robot already stands at a wall, it does not move and other robots are ignored.
        if (step == from) return from
        val x = from % size
        val y = from / size
        var stop = step
        for (i in robots.indices) {
            if (i == robot) continue
            val o = robots[i]
            when (dir) {
                // Another robot in the path shortens the stop to the cell just before it. For
                // example, moving right from 2 on a 16 board with another robot at 5 stops at 4.
                0 -> if (o % size == x && o < from && o >= stop) stop = o + size
                1 -> if (o / size == y && o > from && o <= stop) stop = o - 1
                2 -> if (o % size == x && o > from && o <= stop) stop = o - size
                3 -> if (o / size == y && o < from && o >= stop) stop = o + 1
            }
        }
        return stop
    }

    /**
     * Zelle hinter der Wand, an der der Roboter beim Rutschen hält. Zellen
     * des zentralen 2x2 Quadrats werden übersprungen. -1 ohne Wand, am
     * Brettrand oder wenn die Zelle besetzt ist.
     */
    fun getBlockedStop(robots: IntArray, robot: Int, dir: Int): Int {
        var cell = slideFrom(robots, robot, dir)
        if (!hasWall(cell, dir)) return -1
        var next = neighbour(cell, dir)
        // The centre cells are never a landing cell, so the jump passes over them.
        while (next >= 0 && isCentre(next)) next = neighbour(next, dir)
        if (next < 0) return -1
        // The landing cell must be free; the moving robot itself does not count.
        if (robots.indices.any { i -> i != robot && robots[i] == next }) return -1
        return next
    }

    fun getStep(dir: Int): Int {
        // 0 oben (-size), 1 rechts (+1), 2 unten (+size), 3 links (-1)
        return when (dir) {
            // For size 16, up gives -16, down +16, right +1, left -1.
            0 -> -1
            2 -> 1
            else -> 0
        } * size + when (dir) {
            1 -> 1
            3 -> -1
            else -> 0
        }
    }

    // Richtung von [from] nach [to], Spalte vor Zeile
    fun getDirection(from: Int, to: Int): Int = when {
        // A change in column wins over a change in row. Equal cells give 0.
        to % size > from % size -> 1
        to % size < from % size -> 3
        to / size > from / size -> 2
        to / size < from / size -> 0
        else -> 0
    }

    /** The names RobotSolver and GameState use for [neighbour], [isCentre] and [getDirection]. */
    fun neighbor(cell: Int, dir: Int): Int = neighbour(cell, dir)

    fun isBlocked(cell: Int): Boolean = isCentre(cell)

    fun directionBetween(from: Int, to: Int): Int = getDirection(from, to)

    fun hasWall(cell: Int, dir: Int): Boolean
    = walls[cell] shr dir and 1 == 1



    fun isCentre(cell: Int): Boolean {
        val x = cell % size
        val y = cell / size
        return (x == centre || x == centre + 1) && (y == centre || y == centre + 1)
    }

    /**
     * This is filled in the second init block, which runs after walls is assigned because
     * initialisers run in declaration order.
     */
    val stops = IntArray(cellCount * 4)

    init {
        // stops[cell*4+dir] = Zelle, an der ein Roboter ohne andere Roboter an einer Wand hält
        for (cell in 0 until cellCount) {
            for (dir in 0..3) {
                var limit = cell
                // The walk stops only at a wall, so every edge cell needs a wall bit toward the
                // border. Otherwise it would leave the board.
                while (!hasWall(limit,dir)) limit += getStep(dir)
                stops[cell * 4 + dir] = limit
            }
        }
    }

    // Manhattan-Distanz von Roboter [r] bis zu seinem Stop in Richtung [dir]
    fun distance(robots: IntArray, r: Int, dir: Int): Int {
        val from = robots[r]
        val to = slideFrom(robots, r, dir)
        return abs(to % size - from % size) + abs(to / size - from / size)
    }


}
