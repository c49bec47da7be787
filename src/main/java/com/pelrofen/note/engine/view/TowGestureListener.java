/*
 * Handles taps on a TowView. A tap inside handleRect calls snapToRight when snapped is set, or
 * snapToCenter otherwise, then invalidates. Every single tap reports consumed, even outside the
 * handle, and the other gestures do nothing.
 */
package com.pelrofen.note.engine.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TowGestureListener implements GestureDetector.OnGestureListener {
  final TowView view;

  TowGestureListener(TowView view) {
    this.view = view;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent e) {
  }

  @Override
  public boolean onSingleTapUp(MotionEvent event) {
    int x = (int) event.getX();
    int y = (int) event.getY();
    if (view.handleRect.contains(x, y)) {
      if (view.snapped) {
        view.snapToRight();
      } else {
        view.snapToCenter();
      }
      view.invalidate();
    }
    return true;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return false;
  }

  @Override
  public void onLongPress(MotionEvent e) {
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    return false;
  }
}
