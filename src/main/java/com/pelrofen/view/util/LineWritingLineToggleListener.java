/*
 * Applies a writing-line toggle to the panel. The line draw view's move setting, the enter
 * button's visibility and the preview indicator all follow the new on or off state.
 */
package com.pelrofen.view.util;

import android.view.View;

import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;
import com.pelrofen.note.engine.view.WritingCallback;

class LineWritingLineToggleListener implements WritingCallback {

    final LineDrawController panel;

    LineWritingLineToggleListener(LineDrawController panel) {
        this.panel = panel;
    }

    @Override
    public void onWritingToggled(boolean on) {
        panel.lineDrawView.setMoveable2(on);
        if (on) {
            panel.enterButton.setVisibility(View.VISIBLE);
        } else {
            // Only turning the line off is recorded, as both an analytics event and an action
            // code; turning it on records nothing.
            AnalyticsHelper.trackEvent(panel.context, "EditNoteFragment", "Click Action",
                    "EditNoteFragment Btn Close Writing Line", 0L);
            ActionCodeRecorder.record(3344);
            panel.enterButton.setVisibility(View.GONE);
        }
        panel.previewView.setIndicatorVisible(on);
    }
    
}
