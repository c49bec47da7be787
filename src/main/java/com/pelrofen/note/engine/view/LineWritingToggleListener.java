package com.pelrofen.note.engine.view;

import android.view.View;

import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;

/**
 * Turns line writing on or off, and sets up the tool mode and zoom to match.
 */
class LineWritingToggleListener implements WritingCallback {

    final GLDrawBoard that;

    LineWritingToggleListener(GLDrawBoard ctx) {
        this.that = ctx;
    }

    @Override
    public void onWritingToggled(boolean open) {
        // While drawView is busy the toggle is dropped, so the line writing state stays as it was.
        if (that.drawView.isBusy()) {
            return;
        }
        that.drawView.setLineWriting(open);
        if (open) {
            AnalyticsHelper.trackEvent(that.getContext(),
                    "EditNoteFragment", "Click Action",
                    "EditNoteFragment Btn Start Line Writing", 0L);
            ActionCodeRecorder.record(3343);
            that.writingLineView.setVisibility(View.VISIBLE);
            // Finishes open text input and clears any selection before switching to pen mode 0.
            if (that.textEditView.getVisibility() == View.VISIBLE) {
                that.finishTextInput();
            }
            if (that.drawView.hasSelectedElement()) {
                that.drawView.deselectElement();

            }
            that.drawView.tool.setMode(0);
            // Zooms in only below 1.8x. Auto scale picks its own size; otherwise the paper's
            // writing scale is used.
            if (that.drawView.viewState.scale < 1.8f) {
                if (that.drawView.autoScale) {
                    that.drawView.scaleToWritingSize();
                } else {
                    that.drawView.scaleTo(that.noteDocument.getPaper()
                            .getWritingScale());
                }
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
