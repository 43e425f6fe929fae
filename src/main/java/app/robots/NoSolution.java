/*
 * A search result state carrying a maximum depth; equality and hashing depend only on that depth.
 */
package app.robots;

import state.GameLoadState;

public final class NoSolution extends GameLoadState {
  public final int maxDepth;

  public NoSolution(int maxDepth) {
    this.maxDepth = maxDepth;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o instanceof NoSolution) {
      // Any other NoSolution with the same maxDepth counts as equal.
      return this.maxDepth == ((NoSolution) o).maxDepth;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return Integer.hashCode(this.maxDepth);
  }

  @Override
  public final String toString() {
    return "NoSolution(maxDepth=" + this.maxDepth + ")";
  }
}
