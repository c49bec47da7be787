/*
 * Turns line-writing mode on or off, and ignores the request while the draw view animates. Both
 * directions pass the flag to setMoveEnabled and log an analytics event. Turning it on also shows
 * the writing line, ends text input, clears any selection, sets tool mode 0 and zooms in. Turning
 * it off only hides the writing line.
 */
package com.pelrofen.note.engine.view;

import android.view.View;

import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;

class LineWritingToggleListener implements WritingCallback {

    final GLDrawBoard that;

    LineWritingToggleListener(GLDrawBoard ctx) {
        this.that = ctx;
    }

    @Override
    public void onWritingToggled(boolean open) {
        // Returning early during animation leaves the writing line and the move flag unchanged.
        if (that.drawView.isAnimating()) {
            return;
        }
        that.drawView.setMoveEnabled(open);
        if (open) {
            AnalyticsHelper.trackEvent(that.getContext(),
                    "EditNoteFragment", "Click Action",
                    "EditNoteFragment Btn Start Line Writing", 0L);
            ActionCodeRecorder.record(3343);
            that.writingLineView.setVisibility(View.VISIBLE);
            if (that.textEditView.getVisibility() == View.VISIBLE) {
                that.finishTextInput();
            }
            if (that.drawView.isElementSelected()) {
                that.drawView.deselectElement();

            }
            that.drawView.tool.setMode(0);
            // Zooms in to the writing scale of 1.8x when below it.
            if (that.drawView.viewState.scale < 1.8f) {
                that.drawView.setScale(1.8f);
            }
        } else {
            AnalyticsHelper.trackEvent(that.getContext(),
                    "EditNoteFragment", "Click Action",
                    "EditNoteFragment Btn Close Writing Line", 0L);
            ActionCodeRecorder.record(3344);
            that.writingLineView.setVisibility(View.GONE);
        }
    }
}
