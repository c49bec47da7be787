/*
 * Toggles the bookmark for the current page: it records the click, flips the bookmark view's
 * selected state and copies that state onto the page.
 */
package com.pelrofen.notes.fragment;

import android.view.View;

import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;

class MarkButtonClickListener implements View.OnClickListener {
    final EditNoteFragment fragment;

    MarkButtonClickListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AnalyticsHelper.trackEvent(fragment.activity, "EditNoteFragment", "Button Action", "EditNoteFragment Btn Mark", 0L);
        ActionCodeRecorder.record(3342);
        // The view's selected flag is the source of the new state. When there is no current page,
        // only the view changes and nothing is stored.
        boolean selected = !fragment.bookmarkView.isSelected();
        fragment.bookmarkView.setSelected(selected);
        if (fragment.currentPage != null) {
            fragment.currentPage.setMarked(selected);
        }
    }
}
