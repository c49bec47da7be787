/*
 * Posted task that sends the page flag and height, then the scroll offset and bottom state, to the
 * scroll listener if set.
 */
package com.pelrofen.note.engine.view;

class ScrollNotifyRunnable implements Runnable {
  final NewMoveableDrawView view;

  ScrollNotifyRunnable(NewMoveableDrawView view) {
    this.view = view;
  }

  @Override
  public void run() {
    if (view.scrollListener != null) {
      view.scrollListener.onToggled(view.hasPage, view.pageHeight);
      view.scrollListener.onScaleChanged(view.scrollY2, view.isAtBottom());
    }
  }
}
