/*
 * Handles the scale-minimum action. It logs the action and records analytics, and unless the draw
 * view is animating, it enters zoom mode and resets the view to default. Logging and analytics
 * still happen when the reset is skipped.
 */
package com.pelrofen.note.engine.view;

import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;

class ScaleMinListener implements ScaleMinCallback {
    final GLDrawBoard that;

    ScaleMinListener(GLDrawBoard ctx) {
        this.that = ctx;
    }
    @Override
    public void onScaleMin() {

        NoteUtils.logInfo("GLDrawBoard", "onScaleMin");
        AnalyticsHelper.trackEvent(that.getContext(), "EditNoteFragment", "Click Action",
                "EditNoteFragment Btn Scale Min", 0L);
        ActionCodeRecorder.record(3345);
        if (!that.drawView.isAnimating()) {
            that.drawView.enterZoomMode();
            that.drawView.resetToDefault();
        }
    }
}
