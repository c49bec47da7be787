/*
 * Handles the delete-element action: it records the click for analytics, removes the drawing
 * view's selected elements, and then updates the element selector to match.
 */
package com.pelrofen.notes.fragment;

import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;
import com.pelrofen.note.engine.view.RefreshListener;

class DeleteElementListener implements RefreshListener {
    final EditNoteFragment fragment;

    DeleteElementListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void refresh() {
        AnalyticsHelper.trackEvent(fragment.activity, "EditNoteFragment", "Click Action", "EditNoteFragment Click Delete Element", 0L);
        ActionCodeRecorder.record(3348);
        fragment.drawView.removeSelected();
        // Asks drawView for its selection after the removal, so the selector shows whatever
        // drawView now reports instead of the element that was just deleted.
        fragment.elementSelectView.selectElement(fragment.drawView.getSelectedItem());
    }
}
