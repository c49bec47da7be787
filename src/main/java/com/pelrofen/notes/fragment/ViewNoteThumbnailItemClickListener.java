/*
 * Jumps the viewer to the page of a tapped thumbnail after logging analytics and action code 3110.
 * With the mark filter off, the list position is the page position. With it on, the tapped row id
 * is looked up in the full page cursor.
 */
package com.pelrofen.notes.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;

class ViewNoteThumbnailItemClickListener implements AdapterView.OnItemClickListener {
    final ViewNoteFragment fragment;

    ViewNoteThumbnailItemClickListener(final ViewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        AnalyticsHelper.trackEvent(fragment.getActivity(), "ViewNoteFragment",
                "Check Action", "ViewNoteFragment Check Item Thumbnail", 0L);
        ActionCodeRecorder.record(3110);
        if (fragment.markFilterOn) {
            // The loop scans every row. If id 42 is at row 5, page 5 is set and id 42 is selected
            // in the manage adapter.
            if (fragment.cursor != null && fragment.cursor.moveToFirst()) {
                do {
                    long itemId = fragment.cursor.getLong(fragment.cursor.getColumnIndex(
                            "_id"));
                    if (itemId == id) {
                        fragment.setPage(fragment.cursor.getPosition(), false);
                        fragment.manageAdapter.setSelectedId(id);
                    }
                } while (fragment.cursor.moveToNext());
            }
        } else {
            fragment.setPage(position, false);
        }
    }
}
