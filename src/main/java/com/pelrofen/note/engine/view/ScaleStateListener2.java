/*
 * Follows a scaling gesture in three stages. Stage 0 logs the gesture and enters zoom mode if the
 * view is animating. Stage 1 shows the current scale as a percentage and turns writing off below
 * 1.79. Stage 2 hides the label. Any other stage value is ignored.
 */
package com.pelrofen.note.engine.view;

import android.view.View;

import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;

class ScaleStateListener2 implements ProgressCallback {
    ScaleStateListener2(GLDrawBoard ctx) {
        this.that = ctx;
    }

    final GLDrawBoard that;

    @Override
    public void onProgress(int stage) {
        if (stage == 0) {
            AnalyticsHelper.trackEvent(that.getContext(), "EditNoteFragment", "Scale Action",
                    "EditNoteFragment Scale Page", 0L);
            if (that.drawView.isAnimating()) {
                that.drawView.enterZoomMode();
            }
        } else if (stage == 1) {
            ActionCodeRecorder.record(3346);
            if (that.scaleText.getVisibility() != View.VISIBLE) {
                that.scaleText.setVisibility(View.VISIBLE);
            }
            float value = MatrixManager.getInstance()
                    .getScaleValue();
            if (value < 1.79f) {
                that.setWritingEnabled(false);
            }
            // The cast truncates, so a scale of 1.256 gives 125.6, which shows as 125%.
            String vt = (int) (value * 100) + "%";
            that.scaleText.setText(vt);
        } else if (stage == 2) {
            that.scaleText.setVisibility(View.GONE);
        }
    }
}
