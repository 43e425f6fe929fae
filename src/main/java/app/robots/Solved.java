/*
 * A search result state that holds the move list of a solution; equality and hashing come from
 * that list.
 */
package app.robots;

import state.GameLoadState;

import java.util.ArrayList;
import java.util.List;

public final class Solved extends GameLoadState {
  public final ArrayList<Move> moves;

  /**
   * An ArrayList argument binds to this overload and is stored as is, not copied, so later changes
   * to it show through.
   */
  public Solved(ArrayList<Move> moves) {
    this.moves = moves;
  }

  /** Copies a list of moves, as the solver hands them over. */
  public Solved(List<Move> moves) {
    this(new ArrayList<>(moves));
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o instanceof Solved) {
      // ArrayList.equals compares elements in order, so the same moves in another order are
      // unequal.
      return this.moves.equals(((Solved) o).moves);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return this.moves.hashCode();
  }

  @Override
  public final String toString() {
    return "Solved(moves=" + this.moves + ")";
  }
}
