package app.robots

/** The wall corner with a target that BoardFactory reads from a [WallEdges]. */
typealias WallSpec = app.robots.plan.Move

/** The sealed result of a solve, under the name HintResultRunnable uses. */
typealias GameLoadState = state.GameLoadState

/** Marks the wall side [dir] of quadrant cell (x, y) on the board. */
fun QuadrantPlacement.build(x: Int, y: Int, dir: Int) {
    invoke(x, y, dir)
}

/** The quadrant's part of a layout code: "slot.variant.m", m 1 when mirrored. */
fun QuadChoice.code(): String = "$slot.$variant.${if (mirrored) 1 else 0}"
