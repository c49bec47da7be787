/*
 * Snapshot of a view transform, holding a matrix, a scroll offset and a scale, which
 * MatrixTransition uses as its endpoints.
 */
package com.pelrofen.note.engine.view;

import android.graphics.Matrix;

class MatrixState2 {
  Matrix matrix;
  float offset;
  float scale;
  final NewMoveableDrawView view;

  public MatrixState2(NewMoveableDrawView view) {
    this.view = view;
    matrix = new Matrix();
  }
}
