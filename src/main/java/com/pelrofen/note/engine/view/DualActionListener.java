package com.pelrofen.note.engine.view;

/**
 * Maps primary to the layout listener's onStop and secondary to its onPause.
 */
class DualActionListener implements DualCallback {
  final NewDrawViewGroup owner;

  DualActionListener(NewDrawViewGroup owner) {
    this.owner = owner;
  }

  @Override
  public void onSecondary() {
    if (owner.layoutListener != null) {
      owner.layoutListener.onPause();
    }
  }

  @Override
  public void onPrimary() {
    if (owner.layoutListener != null) {
      owner.layoutListener.onStop();
    }
  }

  /** A redraw starts: the page's listener holds its rendering until it is done. */
  @Override
  public void onScaleFinish() {
    onPrimary();
  }

  @Override
  public void onScaleReset() {
    onSecondary();
  }

  @Override
  public void onRefreshStart() {
    onPrimary();
  }

  @Override
  public void onRefreshDone() {
    onSecondary();
  }
}
