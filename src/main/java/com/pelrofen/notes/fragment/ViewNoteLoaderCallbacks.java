/*
 * Loads the marked pages of the viewed note for the manage list's mark filter. The loader asks for
 * rows of this note whose mark is above zero, in order_stub order. Each result replaces the manage
 * adapter's cursor only while the filter is on and the adapter exists.
 */
package com.pelrofen.notes.fragment;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.hosecar.trainsimulate.R;
import com.pelrofen.notes.provider.PagesTable;

class ViewNoteLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
    final ViewNoteFragment fragment;

    ViewNoteLoaderCallbacks(final ViewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        updateCursor(loader, cursor);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
        Uri pagesUri = ContentUris.withAppendedId(PagesTable.pagesOfNoteUri, fragment.noteId);
        CursorLoader loader = new CursorLoader(
                fragment.getActivity(),
                pagesUri,
                fragment.projection,
                "mark > 0",
                null,
                "order_stub");
        // Limits reloads after data changes to at most one every 500 ms.
        loader.setUpdateThrottle(500L);
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    public void updateCursor(final Loader<Cursor> loader, final Cursor cursor) {
        if (fragment.manageAdapter != null && fragment.markFilterOn) {
            // Scrolls the list back to the top before the new rows are shown.
            fragment.manageList.setSelection(0);
            fragment.manageAdapter.swapCursor(cursor);
            // A null or empty result still replaces the list contents and shows a short toast.
            if (cursor == null || cursor.getCount() == 0) {
                Toast.makeText(
                        fragment.getActivity(),
                        R.string.a_msg_no_marked_page,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
