/*
 * A two-mode comparator picked by kind: kind 0 orders string ids by a value looked up in a Room,
 * and any other kind orders integer indices by an int array.
 */
package app.robots;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class IndexComparator implements Comparator {
  public final int kind;
  public final Object target;

  public IndexComparator(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final int compare(Object left, Object right) {
    switch (kind) {
      case 0:
        {
          String leftId = (String) left;
          // Ids are ordered by what target's raisedAt returns for each one, ascending.
          Room round = (Room) target;
          return ComparisonsKt.compareValues(round.raisedAt(leftId), round.raisedAt((String) right));
        }
      default:
        {
          // Example: with scores {5,2,9}, indices 0 and 1 compare 5 against 2, so index 1 sorts
          // first.
          int leftIndex = ((Number) left).intValue();
          int[] scores = (int[]) target;
          return ComparisonsKt.compareValues(scores[leftIndex], scores[((Number) right).intValue()]);
        }
    }
  }
}
