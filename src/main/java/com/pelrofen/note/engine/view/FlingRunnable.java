/*
 * Advances one 16-step frame of a sliding translation on a NewMoveableDrawView, moving its matrix
 * by deltaX and deltaY. It reposts slideRunnable until animStep passes animDuration, then finishes
 * the slide and releases touch.
 */
package com.pelrofen.note.engine.view;

class FlingRunnable implements Runnable {
  final NewMoveableDrawView view;

  FlingRunnable(NewMoveableDrawView view) {
    this.view = view;
  }

  @Override
  public void run() {
    boolean done = false;
    view.animStep = view.animStep + 16;
    // A frame whose animStep is 16 moves nothing and only stamps startTime, which the next frame
    // checks.
    if (view.animStep > 16) {
      // If the second frame comes more than 60 ms after the first, the slide jumps straight to its
      // end.
      if (view.animStep == 32 &&
          System.currentTimeMillis() - view.startTime > 60L) {
        done = true;
      } else {
        view.transform.matrix.postTranslate(view.deltaX, view.deltaY);
        view.constrainMatrix(view.transform.matrix, true, true);
      }
    }
    if (view.animStep > view.animDuration || done) {
      if (done) {
        // Applies the whole movement at once as animDuration / 16 steps, so an animDuration of 200
        // gives 12 times deltaX and deltaY.
        int step = view.animDuration / 16;
        view.transform.matrix.postTranslate(step * view.deltaX, step * view.deltaY);
        view.constrainMatrix(view.transform.matrix, true, true);
      }
      // An upward slide (negative deltaY) that has not reached the bottom advances scrollY2 by one
      // page height.
      if (view.deltaY < 0.0F && !view.isAtBottom()) {
        view.scrollY2 = view.scrollY2 + view.pageHeight;
        if (view.scrollListener != null) {
          view.scrollListener.onScaleChanged(view.scrollY2, view.isAtBottom());
        }
      }
      view.unblockTouch();
      view.applyMatrix(view.transform.matrix, view.transform.scale);
      view.endZoom();
    } else {
      view.handler.postDelayed(view.slideRunnable, 16L);
    }
    // Stamped on every frame, so the lag check measures the gap since the previous frame.
    view.startTime = System.currentTimeMillis();
    view.refresh();
  }
}
