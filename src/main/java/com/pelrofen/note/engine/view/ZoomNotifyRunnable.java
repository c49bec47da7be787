package com.pelrofen.note.engine.view;

/**
 * Sends the page scroll and the scroll position to the listener, the same as the other notify
 * runnables.
 */
class ZoomNotifyRunnable implements Runnable {
  final NewMoveableDrawView view;

  ZoomNotifyRunnable(NewMoveableDrawView view) {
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
