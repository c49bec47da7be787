/*
 * Handles the picker's confirm click: it logs analytics and action code 2001, then saves the title
 * in mode 2 or creates a note in any other mode. The picker is dismissed only when that call
 * returns true, so a failed save or create keeps it open.
 */
package com.pelrofen.notes.fragment;

import android.view.View;

import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;

class PickCoverConfirmClickListener implements View.OnClickListener {
    final PickCoverFragment fragment;

    PickCoverConfirmClickListener(final PickCoverFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AnalyticsHelper.trackEvent(
                fragment.getActivity(),
                "CoverFragment",
                "Menu Action",
                "CoverFragment Menu Confirm",
                0L);
        ActionCodeRecorder.record(2001);
        ActionCodeRecorder.record(2001);
        if (fragment.mode == 2) {
            if (fragment.saveTitle()) {
                fragment.dismiss();
            }
        } else {
            if (fragment.createNote()) {
                fragment.dismiss();
            }
        }
    }
}
