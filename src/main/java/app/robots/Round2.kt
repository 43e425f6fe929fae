package app.robots

/** Eine Spielrunde: Brett, Startaufstellung, Startziel und Abgaben der Spieler. */
class Round2(
    val number: Int,
    @JvmField
    val match: BoardLayout,
    val robotStart: IntArray,
    val startIndex: Int,
    val moves: ArrayList<Int>,
    val seed: Int,
    val uid: String,
    val submissions: Map<String, Int>,
    val checkpoint: TaggedLogger?,
    val rules: DemoInfo?,
    val powerMode: PowerMode,
    val scores: ShowInfo?
) {
    /**
     * The board is built only on first access and then reused.
     */
    private val boardLazy = lazy { BoardFactory.buildBoard(match) }
    val board by boardLazy
    /**
     * The checkpoint applies only when its level matches this round's seed; otherwise this returns
     * null.
     */
    fun matchingCheckpoint() = checkpoint?.takeIf { it.level == seed }
    val key get() = "${number}_$seed"
    fun hash() = powerMode.indexFor(PowerMode.hashLayout(number, seed, match.toCode()))
    @get:JvmName("startPieceValue")
    val startPiece get() = board.targets[startIndex]
    /**
     * A player without an entry ranks 0.
     */
    fun getRank(uid: String) = submissions[uid] ?: 0

    // Names the online code uses: the room's game node (game/...) under its database names.
    val robots get() = robotStart
    val deck get() = moves
    val round get() = seed
    val phase get() = uid
    val demo get() = rules
    val show get() = scores
    val reveal get() = scores
    fun key() = key
    fun roundKey() = key
    fun board() = board
    fun target() = startPiece
    fun getStartPiece() = startPiece
    fun targetColor() = startPiece.color
    fun targetCell() = startPiece.cell
    fun rules() = hash()
    fun solution() = matchingCheckpoint()
    fun leader() = matchingCheckpoint()
}
