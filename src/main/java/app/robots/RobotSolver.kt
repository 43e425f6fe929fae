package app.robots

import app.game.FLAG_ONE
import app.game.FLAG_TWO

/** Tiefensuche mit Tiefenschranke für das Roboter-Ziel-Spiel. Neben den normalen Zügen gibt es zwei
 *  Sonderzüge (Bits in [flags]), die je Suchast höchstens einmal genutzt werden dürfen. Nur der
 *  Zielroboter zählt (Wildcard: jeder). Eine Transpositionstabelle mit Restbudget überspringt
 *  Stellungen, die schon mit mindestens gleichem Budget erfolglos durchsucht wurden. */
class RobotSolver(
    private val board: Board,
    startRobots: IntArray,
    goal: Target,
    flags: Int,
    private val abortCheck: () -> Boolean
) {
    /** Zielfeld und (nur bei echtem Farbziel) Zielroboter; Wildcard = jeder Roboter. */
    private val target = goal.cell
    private val anyTarget = goal.isWildcard
    private val targetRobot = if (anyTarget) -1 else goal.color
    /** Untere Schranke der Zugzahl bis zum Ziel, als könnte ein Roboter überall anhalten;
     *  unerreichbare Felder haben 99. */
    private val distToTarget: IntArray = run {
        // Every cell starts at 99, which marks it unreached; the target gets 0 below.
        val h = IntArray(board.cellCount) { 99 }
        val q = IntArray(board.cellCount)
        // Breitensuche rückwärts vom Ziel entlang freier Linien
        h[target] = 0
        q[0] = target
        var tail = 1
        var head = 0
        while (head < tail) {
            val cell = q[head++]
            for (dir in 0 until 4) {
                var n = cell
                while (!board.hasWall(n, dir)) {
                    n += board.getStep(dir)
                    // An already labelled cell is skipped but the slide continues past it, because
                    // cells farther along the same line may still be unlabelled.
                    if (h[n] != 99) continue
                    // Any cell on a free line from a labelled cell is one move further away. For
                    // example, a cell on an open line to the target gets 1.
                    h[n] = h[cell] + 1
                    q[tail++] = n
                }
            }
        }
        h
    }

    /** Untere Schranke unter Einrechnung eines Sonderzugs der Art 2; ohne Bit 2 in den Flags
     *  gleich [distToTarget]. */
    private val lowerBound: IntArray = run {
        if (flags and FLAG_TWO == 0) return@run distToTarget
        val zs = board.cellCount
        val size = zs * 2
        val q = IntArray(size)
        // Zustände unter zs: Sonderzug noch nicht eingerechnet; ab zs: Sonderzug eingerechnet.
        val visited1 = IntArray(size) { 99 }
        // Cells reachable without the special move keep their plain distance as the starting value
        // for the combined bound.
        for (i in 0 until zs) if (distToTarget[i] < 99) visited1[i] = distToTarget[i]
        // States are offset by zs once the special move is counted in, so the target is seeded in
        // the upper half.
        val start = target + zs
        visited1[start] = 0
        q[0] = start
        var tail = 1
        fun push(node: Int, dist: Int) {
            if (visited1[node] > dist) {
                visited1[node] = dist
                q[tail++] = node
            }
        }
        // Erreichbare Felder ohne Sonderzug, nach Abstand sortiert
        val order = (0 until zs).filter { distToTarget[it] < 99 }
            .sortedWith(compareBy({ distToTarget[it] }))
        var rIdx = 0
        var oIdx = 0
        // Warteschlange und sortierte Liste werden in Abstandsreihenfolge zusammengeführt
        while (rIdx < tail || oIdx < order.size) {
            val p1 = if (rIdx < tail) visited1[q[rIdx]] else Int.MAX_VALUE
            val p0 = if (oIdx < order.size) distToTarget[order[oIdx]] else Int.MAX_VALUE
            // On equal distances the sorted list is taken first, so nodes come out in
            // non-decreasing distance order as in a breadth-first search.
            val node = if (p0 <= p1) order[oIdx++] else q[rIdx++]
            val cell = node % zs
            val base = visited1[node]
            if (node < zs) {
                for (dir in 0 until 4) {
                    var next = board.neighbor(board.stops[cell * 4 + dir], dir)
                    // Blocked cells are skipped in the same direction until a free cell or the
                    // board edge (negative) is reached.
                    while (next >= 0 && board.isBlocked(next)) next = board.neighbor(next, dir)
                    if (next < 0) continue
                    push(zs + next, base + 1)
                    while (!board.hasWall(next, dir)) {
                        next += board.getStep(dir)
                        push(zs + next, base + 1)
                    }
                }
            } else {
                for (dir in 0 until 4) {
                    var next = cell
                    while (!board.hasWall(next, dir)) {
                        next += board.getStep(dir)
                        push(zs + next, base + 1)
                    }
                }
            }
        }
        // The bound per cell is the smaller of the value with one special move and the plain
        // distance.
        IntArray(zs) { minOf(visited1[zs + it], distToTarget[it]) }
    }

    /** Noch verfügbare Sonderzüge im aktuellen Suchast. */
    private var flags = flags and 3

    // Tiefe der gefundenen Lösung und Knotenzähler
    var solutionDepth = 0
    var nodeCount = 0L
        private set

    /**
     * The solver moves robots in its own copy, so the caller's start array is never written.
     */
    private val robots = startRobots.clone()

    /** DFS-Pfad: kodierte Züge des aktuellen Suchasts. */
    val path = IntArray(40)

    /** Schlüssel = (Flags + 1, Zielposition + 1, sortierte Positionen der übrigen, je um 1
     *  verschoben), jeweils mit [keyBits] Bits aneinandergehängt. */
    private val table = LongHashSet()
    private val sorted = IntArray(robots.size)

    /** Bits pro Roboterposition im komprimierten Schlüssel. */
    private val keyBits = 32 - Integer.numberOfLeadingZeros(board.cellCount)

    init {
        // flags + 1 is at most 4 and needs 3 bits, and each robot takes keyBits. For 256 cells
        // keyBits is 9, so 5 robots need 45 + 3 = 48 bits.
        require(keyBits * robots.size + 3 <= 63) { "Brett zu groß für den Schlüssel" }
        require(anyTarget || targetRobot in robots.indices) { "Zielroboter fehlt" }
    }

    /** Sucht ab [depth] gezogenen Schritten eine Lösung mit höchstens [maxDepth] Zügen. */
    fun search(depth: Int, maxDepth: Int): Boolean {
        // The abort callback runs only once every 8192 nodes. When it returns true, the search
        // unwinds with an exception.
        if ((++nodeCount and 8191L) == 0L && abortCheck()) throw SilentException()
        val remaining = maxDepth - depth
        val hh = if (flags and FLAG_TWO != 0) lowerBound else distToTarget
        val pickedDist = if (anyTarget) robots.fold(99) { best, cell -> minOf(best, hh[cell]) } else hh[robots[targetRobot]]
        // Even the optimistic bound exceeds the remaining budget, so this branch cannot reach the
        // target.
        if (pickedDist > remaining) return false // keine Lösung möglich

        // alle Roboter bis auf den Zielroboter, sortiert
        var n = 0
        // Other robots are interchangeable for the key, so sorting makes permutations share one
        // entry.
        for (i in robots.indices) if (i != targetRobot) sorted[n++] = robots[i]
        for (i in 1 until n) {
            val v = sorted[i]
            var j = i - 1
            while (j >= 0 && sorted[j] > v) { sorted[j + 1] = sorted[j]; j-- }
            sorted[j + 1] = v
        }
        // Flags, Zielroboter (falls bekannt) und Nichtziel-Roboter mit fester Bitbreite komprimieren.
        var key = flags.toLong() + 1
        val shift = keyBits
        if (!anyTarget) key = (key shl shift) or (robots[targetRobot] + 1).toLong()
        for (i in 0 until n) key = (key shl shift) or (sorted[i] + 1).toLong()
        val prev = table[key]
        // Bekannt hoffnungslose Stellung mit mindestens gleichem Restbudget brauchen wir nicht neu durchzugehen.
        if (prev >= remaining) return false
        // The entry is recorded before expanding, so a repeat of this position deeper in the same
        // branch is cut.
        table.insert(remaining, key)

        // Reicht das Budget gerade noch, muss jeder Zug vom Zielroboter kommen.
        val enforceProgress = pickedDist == remaining &&
            !anyTarget
        // 1) normale Züge
        for (idx in robots.indices) {
            // When the bound equals the budget, a move by another robot cannot lower the target
            // robot's bound, so only the target robot is expanded.
            if (enforceProgress && idx != targetRobot) continue
            val cell = robots[idx]
            for (dir in 0 until 4) {
                val end = board.slideFrom(robots, idx, dir)
                if (end != cell && tryMove(depth, maxDepth, idx, end, encodeMove(idx, dir, 0, 0), 0)) return true
            }
        }

        // 2) Sonderzug der Art 2
        if (flags and FLAG_TWO != 0) for (idx in robots.indices) {
            if (enforceProgress && idx != targetRobot) continue
            for (dir in 0 until 4) {
                val blocked = board.getBlockedStop(robots, idx, dir)
                if (blocked < 0) continue
                val end = board.slide(robots, idx, blocked, dir)
                // Passing FLAG_TWO as usedFlag disables this special move for the whole subtree.
                if (end >= 0 && tryMove(depth, maxDepth, idx, end, encodeMove(idx, dir, 2, 0), FLAG_TWO)) return true
            }
        }

        // 3) Sonderzug der Art 1: Anhalten auf einem Zwischenfeld der Bahn
        if (flags and FLAG_ONE != 0) for (idx in robots.indices) {
            if (enforceProgress && idx != targetRobot) continue
            val cell = robots[idx]
            for (dir in 0 until 4) {
                val blockDist = board.distance(robots, idx, dir)
                val jumpStep = board.getStep(dir)
                // The stopping point at blockDist is left out because it is already covered by the
                // normal move.
                for (steps in 1 until blockDist) {
                    val land = jumpStep * steps + cell
                    if (tryMove(depth, maxDepth, idx, land, encodeMove(idx, dir, 1, steps), FLAG_ONE)) return true
                }
            }
        }
        return false
    }

    /** Führt einen Zug aus, sucht weiter und nimmt ihn zurück; [usedFlag] ist im Teilbaum gesperrt. */
    fun tryMove(depth: Int, maxDepth: Int, idx: Int, cell: Int, code: Int, usedFlag: Int): Boolean {
        path[depth] = code
        // The goal is tested before recursing, so the winning move counts as depth + 1 without
        // another search call.
        if (cell == target && (anyTarget || idx == targetRobot)) { solutionDepth = depth + 1; return true }
        // With at most one move of budget left and this move not reaching the goal, further search
        // is pointless.
        if (maxDepth - depth <= 1) return false
        val backup = robots[idx]
        robots[idx] = cell
        // A usedFlag of 0 leaves flags unchanged, so normal moves keep both special moves
        // available.
        flags = flags and usedFlag.inv()
        val r = search(depth + 1, maxDepth)
        // The flag is restored after the recursive call so sibling branches can still use the
        // special move.
        flags = flags or usedFlag
        robots[idx] = backup
        return r
    }

    companion object {
        /** Kodiert einen Zug: Roboter ab Bit 0, Richtung ab Bit 3, Zugart ab Bit 5, Schrittzahl ab Bit 7. */
        @JvmStatic
        fun encodeMove(robot: Int, dir: Int, kind: Int, steps: Int): Int =
            robot or (dir shl 3) or (kind shl 5) or (steps shl 7)
    }
}
