package app.robots

/** Eine Spielrunde: Brett, Startaufstellung, Startziel und Abgaben der Spieler. */
class Round2(
    val number: Int,
    val match: BoardLayout,
    val robotStart: IntArray,
    val startIndex: Int,
    val moves: ArrayList<app.simulation.Move>,
    val seed: Int,
    val uid: String,
    val submissions: Map<String, Int>,
    val checkpoint: TaggedLogger?,
    val rules: DemoInfo,
    val powerMode: PowerMode,
    val scores: ShowInfo
) {
    /**
     * The board is built only on first access and then reused.
     */
    private val boardLazy = lazy { Board(match, robotStart, DetailedWallSetup.fromLayout(number, seed, match)) }
    val board by boardLazy
    /**
     * The checkpoint applies only when its level matches this round's seed; otherwise this returns
     * null.
     */
    fun matchingCheckpoint() = checkpoint?.takeIf { it.level == seed }
    val key get() = "${number}_$seed"
    fun hash() = powerMode.indexFor(PowerMode.hashLayout(number, seed, match.toCode()))
    val startPiece get() = board.targets[startIndex]
    /**
     * A player without an entry ranks 0.
     */
    fun getRank(uid: String) = submissions[uid] ?: 0
}
