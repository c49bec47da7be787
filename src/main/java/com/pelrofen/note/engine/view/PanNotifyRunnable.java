package com.pelrofen.note.engine.view;

/**
 * Sends the page scroll and the scroll position to the listener, if one is set.
 */
class PanNotifyRunnable implements Runnable {
  final NewMoveableDrawView view;

  PanNotifyRunnable(NewMoveableDrawView view) {
    this.view = view;
  }

  @Override
  public void run() {
    if (view.scrollListener != null) {
      view.scrollListener.scrollBy(view.hasPage, view.pageHeight2);
      view.scrollListener.onScrollChanged(view.scrollY2, view.isAtBottom());
    }
  }
}
