/*
 * Handles taps on a page's bookmark button: it records the tap, finds the page's row through the
 * position kept in the button's tag, flips the selected state and saves it.
 */
package com.pelrofen.notes.adapter;

import android.view.View;

import com.pelrofen.audio.NoteDatabase;
import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;



class BookmarkClickListener implements View.OnClickListener {
    final NotePagerAdapter adapter;

    BookmarkClickListener(NotePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        AnalyticsHelper.trackEvent(adapter.context,
                "ViewNoteFragment", "Button Action",
                "ViewNoteFragment Btn Mark", 0l);
        ActionCodeRecorder.record(3102);
        int position = (Integer) view.getTag();
        adapter.cursor.moveToPosition(position);
        long rowId = adapter.cursor.getLong(adapter.cursor.getColumnIndex("_id"));
        boolean isBookmark = !view.isSelected();
        view.setSelected(isBookmark);
        // Set before the write so that the cursor change the write causes is swallowed by
        // onDataChanged instead of rebuilding every page.
        adapter.skipNextChange = true;
        NoteDatabase.updatePageInfo(adapter.context, rowId, position, adapter.noteDir, isBookmark);
    }
}
