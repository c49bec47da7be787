/*
 * Turns scale progress states into UI changes. State 0 logs analytics and fits the page to the
 * screen in fit-scale mode. State 1 shows the status text with the shared scale as a percentage.
 * State 2 hides that text, and any other state does nothing.
 */
package com.pelrofen.note.engine.view;

import android.view.View;
import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;

/**
 * @Description: Handles scale progress and shows the zoom percentage
 */
class ScaleActionHandler implements ProgressCallback {

    final NewDrawViewGroup group;

    ScaleActionHandler(NewDrawViewGroup group) {
        this.group = group;
    }

    @Override
    public void onProgress(int state) {
        if (state == 0) {
            AnalyticsHelper.trackEvent(group.getContext(),"EditNoteFragment",
                    "Scale Action",
                    "EditNoteFragment Scale Page", 0);
            if (group.moveableView.getFitScale())
                group.moveableView.fitToScreen();
        } else if (state == 1) {
            ActionCodeRecorder.record(3346);
            if (group.statusText.getVisibility() != View.VISIBLE)
                group.statusText.setVisibility(View.VISIBLE);
            float scaleTxt=MatrixManager.getInstance().getScaleValue();
            // On each update below a scale of 1.79 the indicator is hidden; at 1.79 or above it is
            // left as it is.
            if (scaleTxt<1.79f){
                group.setIndicatorVisible(false);
            }
            // The percentage is truncated, not rounded, so a scale of 1.256 shows as 125%.
            int scale = (int) (scaleTxt * 100);
            String str = scale + "%";
            group.statusText.setText(str);
        } else if (state ==2){
            group.statusText.setVisibility(View.GONE);
        }
    }
}
