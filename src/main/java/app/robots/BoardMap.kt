package app.robots

/**
 * The three boards: side length, the prefix of their layout code (STANDARD has none) and the
 * quadrant plans of PlanData, two variants per quadrant slot.
 */
enum class BoardMap(val id: String, val size: Int, val prefix: String) {
    SMALL("small", 12, "s"),
    STANDARD("standard", 16, ""),
    LARGE("large", 20, "l");

    /** The name the preference and room writers use for [id]. */
    val key: String get() = id

    /**
     * The cast is unchecked, so a wrong element type only fails when an element is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun variants(): List<List<WallEdges>> = when (this) {
        // The route sets don't follow enum order: SMALL uses the first, LARGE the second, STANDARD
        // the third.
        SMALL -> PlanData.firstRoutes
        STANDARD -> PlanData.thirdRoutes
        LARGE -> PlanData.secondRoutes
    } as List<List<WallEdges>>

    /** One target per wall corner; both variants of a slot carry the same number. */
    fun targetCount(): Int = variants().sumOf { it[0].walls.size }

    companion object {
        fun findMap(id: String?): BoardMap = Lookups.findMap(id)

        fun fromKey(key: String?): BoardMap = Lookups.findMap(key)
    }
}
