/*
 * A search result state recording a depth; equality and hashing depend only on that depth, and
 * toString labels it as completedDepth.
 */
package app.robots;

import state.GameLoadState;

public final class Aborted extends GameLoadState {
  public final int depth;

  public Aborted(int depth) {
    this.depth = depth;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Aborted)) return false;
    Aborted other = (Aborted) o;
    return this.depth == other.depth;
  }

  @Override
  public final int hashCode() {
    return Integer.hashCode(this.depth);
  }

  @Override
  public final String toString() {
    return "Aborted(completedDepth=" + this.depth + ")";
  }
}
