/*
 * On each scale update, redraws the preview, sets both scroll indicators' fade level to 255 and
 * then starts their fade, so the indicators reappear during a zoom and fade out afterwards.
 */
package com.pelrofen.view.util;

import android.graphics.Matrix;

import com.pelrofen.note.engine.view.MatrixActionCallback;

class LineWritingMatrixListener implements MatrixActionCallback {

    final LineDrawController panel;

    LineWritingMatrixListener(LineDrawController panel) {
        this.panel = panel;
    }

    @Override
    public void applyScaleMatrix(Matrix matrix, float scale) {
        panel.previewView.invalidate();
        panel.horizontalScroll.fadeTo(255);
        panel.verticalScroll.fadeTo(255);
        panel.horizontalScroll.startFade();
        panel.verticalScroll.startFade();
    }

    @Override
    public void onFinish() {
    }
    
}
