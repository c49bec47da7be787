package com.pelrofen.note.engine.view;

/**
 * Two parameterless actions, and the start and end of the redraws that follow a pinch and a
 * layout change, which a listener may leave alone.
 */
public abstract interface DualCallback
{
  public abstract void onSecondary();

  public abstract void onPrimary();

  default void onScaleFinish() {
  }

  default void onScaleReset() {
  }

  default void onRefreshStart() {
  }

  default void onRefreshDone() {
  }
}
