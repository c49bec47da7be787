/*
 * Advances one 16-step frame of a combined scale and translate animation on a NewMoveableDrawView,
 * adding per-frame deltas to the matrix.
 */
package com.pelrofen.note.engine.view;

import android.graphics.Matrix;

class TranslateAnimRunnable implements Runnable {
  final NewMoveableDrawView view;

  TranslateAnimRunnable(NewMoveableDrawView view) {
    this.view = view;
  }

  @Override
  public void run() {
    view.animStep = view.animStep + 16;

    view.transform.matrix.getValues(view.matrixValues);
    float[] values = view.matrixValues;
    // Only the scale diagonal and translation entries change; skew and perspective entries keep
    // their values.
    values[Matrix.MSCALE_X] = values[Matrix.MSCALE_X] + view.deltaScaleX;
    values = view.matrixValues;
    values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_Y] + view.deltaScaleY;
    values = view.matrixValues;
    values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X] + view.deltaX;
    values = view.matrixValues;
    values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y] + view.deltaY;
    view.transform.matrix.setValues(view.matrixValues);
    // transform.scale follows the X scale only.
    view.transform.scale = view.matrixValues[Matrix.MSCALE_X];
    view.constrainMatrix(view.transform.matrix, true, true);
    // The last frame is the first one whose animStep passes animDuration - 16; for 200 that is
    // above 184, e.g. 192, which restores scrollY2 from startScrollY.
    if (view.animStep > view.animDuration - 16) {
      view.scrollY2 = view.startScrollY;
      if (view.scrollListener != null) {
        view.scrollListener.onScaleChanged(view.scrollY2, view.isAtBottom());
      }
      view.unblockTouch();
      view.applyMatrix(view.transform.matrix, view.transform.scale);
      view.endZoom();
      view.animating = false;
    } else {
      view.animating = true;
      view.handler.postDelayed(view.scaleRunnable, 16L);
    }
    view.refresh();
  }
}
