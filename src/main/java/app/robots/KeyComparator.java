/*
 * A comparator that picks its ordering from kind: ascending uid for Bid or Submission, or
 * descending Integer second value for Pair.
 */
package app.robots;

import kotlin.comparisons.ComparisonsKt;

import kotlin.Pair;

import java.util.Comparator;

public final class KeyComparator implements Comparator {
  public final int kind;

  public KeyComparator(int kind) {
    this.kind = kind;
  }

  @Override
  public final int compare(Object left, Object right) {
    switch (kind) {
      case 0:
        return ComparisonsKt.compareValues(((Bid) left).uid, ((Bid) right).uid);
      // Kind 1 and every kind above 2 run the same Submission uid comparison.
      case 1:
        return ComparisonsKt.compareValues(((Submission) left).uid, ((Submission) right).uid);
      case 2:
        // The operands are swapped, so the order is descending: (a,3) sorts before (b,1).
        return ComparisonsKt.compareValues((Integer) ((Pair) right).getSecond(), (Integer) ((Pair) left).getSecond());
      default:
        return ComparisonsKt.compareValues(((Submission) left).uid, ((Submission) right).uid);
    }
  }
}
