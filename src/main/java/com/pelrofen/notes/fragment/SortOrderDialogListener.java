/*
 * Handles the sort-order dialog: choice 0 sorts notes by creation time and choice 1 by
 * modification time, newest first in both cases. A choice that differs from the current order
 * updates the fragment's sortOrder, logs analytics, stores the order under "sort_order" and
 * restarts loader 0 so the notes are loaded again. The dialog is dismissed after every choice.
 */
package com.pelrofen.notes.fragment;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;

class SortOrderDialogListener implements DialogInterface.OnClickListener {

    final NoteGridFragment fragment;

    SortOrderDialogListener(NoteGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any which other than 0 or 1 changes nothing and only dismisses the dialog.
        switch (which) {
            case 0:
                // Picking the order already in use skips the analytics, the preference write and
                // the reload; for example, tapping creation time while sortOrder is "created_time
                // DESC" only dismisses the dialog.
                if (!fragment.sortOrder.equals(
                        "created_time DESC")) {
                    fragment.sortOrder = "created_time DESC";
                    AnalyticsHelper.trackEvent(fragment.getActivity(),
                            "MainActivity", "Check Action",
                            "MainActivity Sort By Create Time", 0L);
                    ActionCodeRecorder
                            .record(1011);
                    PreferenceManager.getDefaultSharedPreferences(
                            fragment.getActivity()).edit()
                            .putString("sort_order", fragment.sortOrder).commit();
                    // Restarting loader 0 with the fragment as its callbacks discards the current
                    // load and starts a new one.
                    fragment.getLoaderManager()
                            .restartLoader(0, null, fragment);
                }
                break;

            case 1:
                if (!fragment.sortOrder.equals(
                        "modified_time DESC")) {
                    AnalyticsHelper.trackEvent(fragment.getActivity(),
                            "MainActivity", "Check Action",
                            "MainActivity Sort By Modify Time", 0L);
                    ActionCodeRecorder
                            .record(1012);
                    // Here sortOrder is set after the analytics calls, unlike case 0; the value
                    // that is stored and used is the same either way.
                    fragment.sortOrder = "modified_time DESC";
                    PreferenceManager.getDefaultSharedPreferences(
                            fragment.getActivity()).edit()
                            .putString("sort_order", fragment.sortOrder).commit();
                    fragment.getLoaderManager()
                            .restartLoader(0, null, fragment);
                }
                break;
        }
        // dismiss() runs after the switch, so the dialog also closes when the choice did not
        // change.
        dialog.dismiss();
    }
}
