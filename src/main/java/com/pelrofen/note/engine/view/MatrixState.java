package com.pelrofen.note.engine.view;

import android.graphics.Matrix;

/**
 * Holds view matrix state for undo/redo actions
 */
class MatrixState {
    /**
     * A snapshot of a matrix plus offsets; the matrix starts as identity and the offsets start at
     * zero.
     */
    final GLMoveableDrawView view;
    Matrix matrix;
    float offsetX;
    float offsetY;

    public MatrixState(GLMoveableDrawView view) {
        this.view = view;

        matrix = new Matrix();
    }

}
