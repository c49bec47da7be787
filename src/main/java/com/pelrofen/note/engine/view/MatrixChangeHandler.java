/*
 * Responds to matrix updates by making any hidden scroll indicator fully opaque and starting its
 * fade, then forwards the matrix and scale to the state listener. When the change finishes, the
 * indicator is hidden.
 */
package com.pelrofen.note.engine.view;

import android.graphics.Matrix;

/**
 * @Description: Handles matrix state changes
 */
class MatrixChangeHandler implements MatrixActionCallback {

    final NewDrawViewGroup group;

    MatrixChangeHandler(NewDrawViewGroup group) {
        this.group = group;
    }

    @Override
    public void applyScaleMatrix(Matrix m, float scale) {
        // Indicators that are already showing are left alone, so repeated updates do not restart
        // their fade.
        if (!group.horizontalScroll.showing) {
            group.horizontalScroll.fadeTo(0xFF);
            group.horizontalScroll.startFade();
        }
        if (!group.verticalScroll.showing) {
            group.verticalScroll.fadeTo(0xFF);
            group.verticalScroll.startFade();
        }

        if (group.stateListener != null) {
            group.stateListener.applyMatrix(m, scale);
        }

    }

    @Override
    public void onFinish() {
        group.setIndicatorVisible(false);
    }
}
