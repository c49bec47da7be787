package com.pelrofen.note.engine.view;

/**
 * Sends the page scroll and the scroll position to the listener. The body is the same as the pan
 * and zoom runnables.
 */
class RotateNotifyRunnable implements Runnable {
  final NewMoveableDrawView view;

  RotateNotifyRunnable(NewMoveableDrawView view) {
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
