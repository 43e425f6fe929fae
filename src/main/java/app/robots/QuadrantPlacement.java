/*
 * Marks one wall on a board cell array after mapping a quadrant-local coordinate and wall side
 * through an optional mirror and a number of quarter turns.
 */
package app.robots;

import kotlin.Unit;

import kotlin.jvm.functions.Function3;

public final class QuadrantPlacement implements Function3 {
  public final int turns;
  public final QuadChoice board;
  public final int width;
  public final int[] cells;

  public QuadrantPlacement(int turns, QuadChoice board, int width, int[] cells) {
    this.turns = turns;
    this.board = board;
    this.width = width;
    this.cells = cells;
  }

  @Override
  public final Object invoke(Object x, Object y, Object mask) {
    int px = (Integer) x;
    int py = (Integer) y;
    int wallMask = (Integer) mask;
    boolean mirrored = board.mirrored;
    // Mirroring swaps x and y before any rotation is applied.
    int sx = mirrored ? py : px;
    int sy = mirrored ? px : py;
    for (int step = 0; step < turns; step++) {
      // Each turn maps (x,y) to (width-1-y, x); with width 8, (1,2) becomes (5,1).
      int nx = width - 1 - sy;
      sy = sx;
      sx = nx;
    }
    int cellIndex = sy * width + sx;
    // A mirrored side is reflected as 3-mask and then turned by turns mod 4: mask 1 mirrored gives
    // 2, and with 3 turns (2+3)&3=1.
    int rotation = mirrored ? 3 - wallMask : wallMask;
    int rotated = (rotation + turns) & 3;
    BoardFactory.markWall(cells, width, cellIndex, rotated);
    return Unit.INSTANCE;
  }
}
