/*
 * While zooming (progress 1) shows the current scale as a whole percentage, and hides it on
 * progress 2. Any other progress value is ignored.
 */
package com.pelrofen.view.util;

import android.view.View;

import com.pelrofen.note.engine.view.ProgressCallback;

class LineWritingZoomListener implements ProgressCallback {

    final LineDrawController panel;

    LineWritingZoomListener(LineDrawController panel) {
        this.panel = panel;
    }

    @Override
    public void onProgress(int progress) {
        if (progress == 1) {
            if (panel.scaleIndicator.getVisibility() != View.VISIBLE) {
                panel.scaleIndicator.setVisibility(View.VISIBLE);
            }
            float scalef = panel.lineDrawView.getScale() * 100;
            // The cast truncates instead of rounding: a scale of 1.257 gives 125.7, which is shown
            // as "125%".
            String scaleText = (int)scalef + "%";
            panel.scaleIndicator.setText(scaleText);
        } else if (progress == 2) {
            panel.scaleIndicator.setVisibility(View.GONE);
        }
    }
    
}
