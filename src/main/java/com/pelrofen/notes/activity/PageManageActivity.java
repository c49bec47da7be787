/*
 * Shows the pages of one note in a grid with delete controls and keeps the grid in step with the
 * pages table. onCreate reads the note id and path, wraps the grid in a TransitionWrapper whose
 * callback is a CursorBinder, and sets up the page adapter. onStart restarts loader 0. Its cursor
 * lists the note's pages ordered by order_stub and is handed to both the adapter and the binder.
 */
package com.pelrofen.notes.activity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.notes.adapter.CursorPageAdapter;
import com.pelrofen.notes.provider.PagesTable;
import com.pelrofen.view.CursorBinder;
import com.pelrofen.view.TransitionWrapper;

/**
 * 管理页面
 */
public class PageManageActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private TransitionWrapper transitionWrapper;
    private GridView gridView;
    CursorPageAdapter pageAdapter;
    /**
     * Columns read for each page; the adapter and the binder receive cursors with these columns.
     */
    private final String[] projection = new String[]{"_id", "_data",
            "note_id", "thumb_uri", "order_stub",
            "other_4"};
    long noteId;
    String notePath;
    private View.OnClickListener itemClickListener = new DeletePageClickListener(this);
    private CursorBinder cursorBinder;

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        swapCursor(loader, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        noteId = getIntent().getLongExtra("note_id", 0);
        notePath = getIntent().getStringExtra("note_path");
        // A non-positive id or a null path makes the activity finish.
        if (noteId <= 0 || notePath == null) {
            CommonUtil.logError("PageManageActivity", "Note Id <= 0");
            finish();
        }

        gridView = (GridView) View.inflate(this, R.layout.activity_manage_page, null);
        transitionWrapper = new TransitionWrapper(this);
        transitionWrapper.addFlags(8192);
        transitionWrapper.setContentGroup(gridView);
        cursorBinder = new CursorBinder(this, gridView);
        transitionWrapper.setCallback(cursorBinder);
        setContentView(transitionWrapper);

        // The adapter starts without a cursor; rows arrive through swapCursor once the loader
        // delivers them.
        pageAdapter = new PageItemAdapter(this, this, null, notePath);

        pageAdapter.setSelectionMode(1);
        pageAdapter.setDeleteClickListener(itemClickListener);
        pageAdapter.enableDeleteMode();
        gridView.setAdapter(pageAdapter);
        pageAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.action_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gridView.setAdapter(null);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the OK item finishes the activity, but every item is reported as handled.
        if (item.getItemId() == R.id.action_ok) {
            finish();
        }
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // The note id is appended to the pages-of-note URI, so note 42 is queried with /42 at the
        // end.
        final Uri uri = ContentUris.withAppendedId(PagesTable.pagesOfNoteUri, noteId);
        final CursorLoader cursorLoader = new CursorLoader(PageManageActivity.this, uri, projection,
                null, null, "order_stub");
        // Content changes trigger a reload at most once every 500 ms.
        cursorLoader.setUpdateThrottle(500);
        return cursorLoader;
    }

    /**
     * The adapter and the binder get the same cursor, so the grid and the transition work from one
     * data set.
     */
    public void swapCursor(final Loader<Cursor> loader, final Cursor data) {
        CommonUtil.logInfo("PageManageActivity", "Loader onLoadFinished");
        pageAdapter.swapCursor(data);
        cursorBinder.setCursor(data);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
    }

    @Override
    protected void onStart() {
        // restartLoader discards any earlier loader and queries again each time the activity
        // starts.
        getSupportLoaderManager().restartLoader(0, null, this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
