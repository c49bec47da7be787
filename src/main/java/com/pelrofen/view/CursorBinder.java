/*
 * Implements the drag callbacks for a page grid. canMove checks both positions against the cursor,
 * pointToPosition asks the grid, and onItemMoved rewrites order_stub values through the content
 * resolver. The cursor must be set before any move, and no move is allowed while it is null.
 */
package com.pelrofen.view;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.MotionEvent;
import android.widget.GridView;

import com.pelrofen.notes.provider.PagesTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the pages of a grid bound to a cursor of pages (with _id and order_stub) ordered by
 * order_stub: a page dragged to a new place takes that place's order, and the pages between
 * shift by one.
 */
public class CursorBinder implements TransitionCallback {
    private final Context context;
    private final GridView gridView;
    private Cursor cursor;

    public CursorBinder(Context context, GridView gridView) {
        this.context = context;
        this.gridView = gridView;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public void onItemMoved(int oldPosition, int newPosition) {
        List<Long> ids = new ArrayList<Long>();
        List<Long> stubs = new ArrayList<Long>();
        int idColumn = cursor.getColumnIndexOrThrow("_id");
        int stubColumn = cursor.getColumnIndexOrThrow("order_stub");
        // Every row is read in cursor order, so stubs holds the order values that the positions
        // already own.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            ids.add(cursor.getLong(idColumn));
            stubs.add(cursor.getLong(stubColumn));
        }
        List<Long> moved = new ArrayList<Long>(ids);
        // Example: ids A, B, C, D with stubs 10, 20, 30, 40 and a move from 0 to 2 give B, C, A,
        // D, so B takes 10, C takes 20, A takes 30, and D is not updated.
        moved.add(newPosition, moved.remove(oldPosition));
        for (int i = 0; i < moved.size(); i++) {
            // Only rows whose id changed place are written, each with the stub of the position it
            // now fills, and each update is its own call.
            if (!moved.get(i).equals(ids.get(i))) {
                ContentValues values = new ContentValues();
                values.put("order_stub", stubs.get(i));
                context.getContentResolver().update(ContentUris.withAppendedId(PagesTable.pagesUri, moved.get(i)),
                        values, null, null);
            }
        }
    }

    @Override
    public boolean canMove(int oldPosition, int newPosition) {
        return cursor != null && oldPosition >= 0 && newPosition >= 0
                && oldPosition < cursor.getCount() && newPosition < cursor.getCount();
    }

    @Override
    public int pointToPosition(MotionEvent event) {
        return gridView.pointToPosition((int) event.getX(), (int) event.getY());
    }

    @Override
    public void onDragStarted() {
    }
}
