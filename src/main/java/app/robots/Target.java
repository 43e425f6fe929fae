/*
 * An immutable goal value made of color, symbol and cell, with matches deciding whether a robot
 * index satisfies it.
 */
package app.robots;

/** A goal cell for a robot of the given color; a symbol of 4 marks a wildcard that any robot matches. */
public final class Target {
  public final int color;
  public final int symbol;
  public final int cell;

  public Target(int color, int symbol, int cell) {
    this.color = color;
    this.symbol = symbol;
    this.cell = cell;
  }

  public final boolean isWildcard() {
    return symbol == 4;
  }

  /**
   * The robot index is compared to color directly, so robots and colors share one numbering: a
   * color 2 target matches only robot 2 unless it is a wildcard.
   */
  public final boolean matches(int robot) {
    if (isWildcard()) {
      return true;
    }
    return robot == color;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o)
      return true;
    if (!(o instanceof Target))
      return false;
    Target other = (Target) o;
    if (color != other.color)
      return false;
    if (symbol != other.symbol)
      return false;
    // All three fields must match; targets on the same cell with different symbols are unequal.
    return cell == other.cell;
  }

  @Override
  public final int hashCode() {
    // Color 1, symbol 2, cell 3 gives 31, then (2+31)*31=1023, then 1023+3=1026.
    int hash = Integer.hashCode(color) * 31;
    hash = (Integer.hashCode(symbol) + hash) * 31;
    return Integer.hashCode(cell) + hash;
  }

  @Override
  public final String toString() {
    return "Target(color=" + color + ", symbol=" + symbol + ", cell=" + cell + ")";
  }
}
