/*
 * Reacts to changes in the view matrix. Each hidden scroll bar is shown at full opacity and starts
 * its fade, the scroll bar layer is redrawn, and the matrix goes to the optional matrixListener.
 * When the change finishes, writing mode is turned off.
 */
package com.pelrofen.note.engine.view;

import android.graphics.Matrix;

/**
 * 缩放改变监听器
 */
class MatrixChangeListener2 implements MatrixActionCallback {
    MatrixChangeListener2(GLDrawBoard ctx) {
        this.that = ctx;
    }

    final GLDrawBoard that;

    @Override
    public void applyScaleMatrix(Matrix matrix, float scale) {
        if (!that.horizontalScrollBar.showing) {
            that.horizontalScrollBar.fadeTo(255);
            that.horizontalScrollBar.startFade();
        }
        if (!that.verticalScrollBar.showing) {
            that.verticalScrollBar.fadeTo(255);
            that.verticalScrollBar.startFade();
        }
        that.scrollBarLayer.invalidate();
        if (that.matrixListener != null) {
            that.matrixListener.applyMatrix(matrix, scale);
        }
    }

    @Override
    public void onFinish() {

        that.setWritingEnabled(false);
    }
}
