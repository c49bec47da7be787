package com.pelrofen.note.engine.view;

/**
 * Posts the page scroll distance and the new scroll position to the scroll listener.
 */
class ScrollNotifyRunnable implements Runnable {
  final NewMoveableDrawView view;

  ScrollNotifyRunnable(NewMoveableDrawView view) {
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
