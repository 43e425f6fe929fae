/*
 * A deferred value whose kind picks the work: kind 0 builds a board from a RoomGame's layout, and
 * any other kind maps a Room's entries by uid.
 */
package app.robots;

import kotlin.jvm.functions.Function0;

import kotlin.collections.CollectionsKt;

public final class LazyValue implements Function0 {
  public final int kind;
  public final Object source;

  public LazyValue(Object source, int kind) {
    this.kind = kind;
    this.source = source;
  }

  @Override
  public final Object invoke() {
    switch (kind) {
      case 0:
        {
          RoomGame round = (RoomGame) source;
          return BoardFactory.buildBoard(round.layout);
        }
      default:
        // associateBy keeps the last entry when two entries share a uid.
        return CollectionsKt.associateBy(((Room) source).entries, player -> player.getUid());
    }
  }
}
