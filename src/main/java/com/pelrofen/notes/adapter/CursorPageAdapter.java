/*
 * Backs the page grid with a database Cursor, one row per page. Column 0 is the item id, thumb_uri
 * gives the thumbnail path and mark gives the bookmark flag. A CursorObserver registered on the
 * current cursor forwards its change events to this adapter. swapCursor moves that registration
 * when the cursor is replaced.
 */
package com.pelrofen.notes.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;

import com.pelrofen.note.engine.storage.NoteFileStore;

/**
 * Description 使用Cursor的Adapter
 */
public class CursorPageAdapter extends BasePageAdapter<Cursor> {

    private DataSetObserver observer;

    public CursorPageAdapter(Context context, Cursor data, String noteId) {
        super(context, data, noteId);
        observer = new CursorObserver(this);
        if (data != null) {
            data.registerDataSetObserver(observer);
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns the cursor itself rather than a row, and does not move it. Its current row is
        // whatever the last move left.
        return data;
    }

    @Override
    public long getItemId(int position) {
        // Moves the cursor and returns column 0 as the id. A null cursor, or a position that
        // moveToPosition rejects, yields 0.
        return data == null || !data.moveToPosition(position) ? 0
                : data.getLong(0);
    }

    /**
     * Change the underlying cursor to a new cursor. The old cursor is not closed.
     */
    public void swapCursor(Cursor newCursor) {
        // For the same cursor there is nothing to re-register or notify.
        if (newCursor == data) {
            return;
        }

        Cursor oldCursor = data;
        if (oldCursor != null && observer != null) {
            oldCursor.unregisterDataSetObserver(observer);
        }

        data = newCursor;
        if (newCursor != null) {
            if (observer != null) {
                newCursor.registerDataSetObserver(observer);
            }

            // Notify the observers about the new cursor
            notifyDataSetChanged();
        } else {
            // Notify the observers about the lack of a data set
            notifyDataSetInvalidated();
        }
    }

    @Override
    protected String getPagePath(Cursor cursor, int position) {
        cursor.moveToPosition(position);
        // thumb_uri is appended with no separator. For example, data dir /d, noteId n1 and
        // thumb_uri /p1.png give /d/n1/p1.png.
        String prefix = NoteFileStore.getDataDir() + "/" + noteId;
        return prefix + cursor.getString(cursor
                .getColumnIndex("thumb_uri"));
    }

    @Override
    protected boolean hasBookmark(Cursor cursor, int position) {
        cursor.moveToPosition(position);
        // Any mark value above zero counts as bookmarked.
        return cursor.getInt(cursor
                .getColumnIndex("mark")) > 0;
    }
}
