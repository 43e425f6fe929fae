package app.robots;

import state.GameLoadState;

import java.util.ArrayList;

/**
 * Load state holding the found moves; equality and hash use the list contents.
 */
public final class Solved extends GameLoadState {
  public final ArrayList moves;

  public Solved(ArrayList moves) {
    this.moves = moves;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o instanceof Solved) {
      // The list is not copied, so changing it afterwards changes equals and hashCode.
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
