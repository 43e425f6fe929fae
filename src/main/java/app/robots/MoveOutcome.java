/*
 * An immutable result of one move: robot, from and to values, whether it solved the goal, power,
 * and a hopFrom/hopTo pair. All seven fields take part in equality, hashing and toString, so two
 * outcomes are equal only when every field is equal.
 */
package app.robots;

public final class MoveOutcome {
  public final int robot;
  public final int from;
  public final int to;
  public final boolean solved;
  public final int power;
  public final int hopFrom;
  public final int hopTo;

  public MoveOutcome(int robot, int from, int to, boolean solved, int power, int hopFrom, int hopTo) {
    this.robot = robot;
    this.from = from;
    this.to = to;
    this.solved = solved;
    this.power = power;
    this.hopFrom = hopFrom;
    this.hopTo = hopTo;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof MoveOutcome)) return false;
    MoveOutcome other = (MoveOutcome) o;
    if (this.robot != other.robot) return false;
    if (this.from != other.from) return false;
    if (this.to != other.to) return false;
    // solved is compared like the int fields, so outcomes that differ only in it are unequal.
    if (this.solved != other.solved) return false;
    if (this.power != other.power) return false;
    if (this.hopFrom != other.hopFrom) return false;
    return this.hopTo == other.hopTo;
  }

  @Override
  public final int hashCode() {
    int hash = Integer.hashCode(this.robot) * 31;
    hash = (Integer.hashCode(this.from) + hash) * 31;
    hash = (Integer.hashCode(this.to) + hash) * 31;
    // Boolean.hashCode gives 1231 for true and 1237 for false, so solved changes the hash even
    // when every int field matches.
    hash = (Boolean.hashCode(this.solved) + hash) * 31;
    hash = (Integer.hashCode(this.power) + hash) * 31;
    hash = (Integer.hashCode(this.hopFrom) + hash) * 31;
    return Integer.hashCode(this.hopTo) + hash;
  }

  @Override
  public final String toString() {
    return "MoveOutcome(robot=" + this.robot + ", from=" + this.from + ", to=" + this.to + ", solved=" + this.solved + ", power=" + this.power + ", hopFrom=" + this.hopFrom + ", hopTo=" + this.hopTo + ")";
  }
}
