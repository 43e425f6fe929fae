/*
 * An immutable move value with robot, dir, power and dist, plus component methods that destructure
 * the first three fields.
 */
package app.robots;

public final class Move {
  public final int robot;
  public final int dir;
  public final int power;
  public final int dist;

  public Move(int robot, int dir, int power) {
    // The three-argument form does not keep power: a power with bit value 4 set becomes 0 and any
    // other becomes 2, so 5 gives 0 and 3 gives 2; dist is always 0.
    this(robot, dir, (power & 4) != 0 ? 0 : 2, 0);
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Move)) return false;
    Move other = (Move) o;
    if (this.robot != other.robot) return false;
    if (this.dir != other.dir) return false;
    if (this.power != other.power) return false;
    return this.dist == other.dist;
  }

  @Override
  public final int hashCode() {
    int hash = Integer.hashCode(this.robot) * 31;
    hash = (Integer.hashCode(this.dir) + hash) * 31;
    hash = (Integer.hashCode(this.power) + hash) * 31;
    return Integer.hashCode(this.dist) + hash;
  }

  @Override
  public final String toString() {
    return "Move(robot=" + this.robot + ", dir=" + this.dir + ", power=" + this.power + ", dist=" + this.dist + ")";
  }

  /** Destructuring in Kotlin: (robot, dir, power). */
  public final int component1() {
    return robot;
  }

  public final int component2() {
    return dir;
  }

  public final int component3() {
    return power;
  }

  /**
   * The four-argument constructor stores every field unchanged, and all other construction passes
   * through it.
   */
  public Move(int robot, int dir, int power, int dist) {
    this.robot = robot;
    this.dir = dir;
    this.power = power;
    this.dist = dist;
  }
}
