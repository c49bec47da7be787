/*
 * Callback that receives a view matrix together with its scale factor.
 */
package com.pelrofen.note.engine.view;

import android.graphics.Matrix;

public abstract interface MatrixCallback {
    void applyMatrix(Matrix matrix, float scaleFactor);
}
