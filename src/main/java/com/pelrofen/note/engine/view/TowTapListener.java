/*
 * Handles single taps on a NewTowView only while it is clickable; a non-clickable view returns
 * false. A tap in panelRect toggles open and close, setting openable true before opening and false
 * after closing. panelRect is checked first, so it wins where it overlaps a visible handle. Any
 * handled tap clears dragging.
 */
package com.pelrofen.note.engine.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TowTapListener extends GestureDetector.SimpleOnGestureListener {
  final NewTowView view;

  TowTapListener(NewTowView view) {
    this.view = view;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    if (view.isClickable()) {
      int x = (int) e.getX();
      int y = (int) e.getY();
      if (view.panelRect.contains(x, y)) {
        if (view.opened) {
          view.close();
          view.openable = false;
        } else {
          view.openable = true;
          view.open();
        }
      } else if (view.handleVisible
          && view.handleRect.contains(x, y) && view.swipeListener != null) {
        view.swipeListener.onScaleMin();
      }
      view.dragging = false;
      return true;
    }
    return false;
  }
}
