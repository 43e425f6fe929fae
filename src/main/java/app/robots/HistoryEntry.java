/*
 * An immutable record of one robot's step: which robot, the from and to values, and a power value,
 * compared and hashed field by field as a value object.
 */
package app.robots;

public final class HistoryEntry {
  public final int robot;
  public final int from;
  public final int to;
  public final int power;

  public HistoryEntry(int robot, int from, int to, int power) {
    this.robot = robot;
    this.from = from;
    this.to = to;
    this.power = power;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof HistoryEntry)) return false;
    HistoryEntry other = (HistoryEntry) o;
    if (robot != other.robot) return false;
    if (from != other.from) return false;
    if (to != other.to) return false;
    return power == other.power;
  }

  @Override
  public final int hashCode() {
    // The four fields fold with multiplier 31: robot=1, from=2, to=3, power=4 gives 31, then
    // (2+31)*31=1023, then (3+1023)*31=31806, then 31806+4=31810.
    int hash = Integer.hashCode(robot) * 31;
    hash = (Integer.hashCode(from) + hash) * 31;
    hash = (Integer.hashCode(to) + hash) * 31;
    return Integer.hashCode(power) + hash;
  }

  @Override
  public final String toString() {
    return "HistoryEntry(robot=" + robot + ", from=" + from + ", to=" + to + ", power=" + power + ")";
  }
}
