package app.robots

/** Eine Spielrunde: Brett, Startaufstellung, Startziel und Abgaben der Spieler. */
class RoomGame(
    val number: Int,
    @JvmField
    val layout: BoardLayout,
    val robots: IntArray,
    val startIndex: Int,
    val deck: ArrayList<Int>,
    val round: Int,
    val phase: String,
    val scores: Map<String, Int>,
    val result: TaggedLogger?,
    val demo: DemoInfo?,
    val powerMode: PowerMode,
    val show: ShowInfo?
) {
    /**
     * The board is built only on first access and then reused.
     */
    private val boardLazy = lazy { BoardFactory.buildBoard(layout) }
    val board by boardLazy
    /**
     * The result applies only when its level matches this round; otherwise this returns null.
     */
    fun matchingCheckpoint() = result?.takeIf { it.level == round }
    val key get() = "${number}_$round"
    fun hash() = powerMode.pick(PowerMode.hashLayout(number, round, layout.toCode()))
    @get:JvmName("startPieceValue")
    val startPiece get() = board.targets[startIndex]
    /**
     * A player without an entry ranks 0.
     */
    fun getRank(uid: String) = scores[uid] ?: 0

    // Names the online code uses: the room's game node (game/...) under its database names.
    val reveal get() = show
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
