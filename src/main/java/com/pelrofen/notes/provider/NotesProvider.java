/*
 * Serves the notes and pages tables through content URIs, using the database opened by
 * NotesDbHelper. Each entry point maps the URI to one of five codes with the shared static
 * matcher, turns that code into a table and an id filter, runs the SQL, and then sends change
 * notices so cursors returned by query can refresh. applyBatch runs a whole list of operations
 * inside one transaction. update and delete find a single page's note before writing, so they can
 * also notify that note's page list.
 */
package com.pelrofen.notes.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

public class NotesProvider extends ContentProvider {
    /**
     * Set in onCreate. Every method reaches the database through it, so none of them can run
     * before onCreate.
     */
    public static NotesDbHelper dbHelper;
    /**
     * -1 is the result for URIs that match nothing, which sends them to the default branches that
     * throw IllegalStateException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(-1);

    static {
        // The codes are: 1 all notes, 2 one note, 3 all pages, 4 one page, 5 the pages of one
        // note. "#" matches only digits, so a path like notes/abc gets -1.
        uriMatcher.addURI("com.pelrofen.provider.Note", "notes", 1);
        uriMatcher.addURI("com.pelrofen.provider.Note", "notes/#", 2);
        uriMatcher.addURI("com.pelrofen.provider.Note", "pages", 3);
        uriMatcher.addURI("com.pelrofen.provider.Note", "pages/#", 4);
        uriMatcher.addURI("com.pelrofen.provider.Note", "pages/note/#", 5);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new NotesDbHelper(getContext());
        return true;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentProviderResult[] results;
        db.beginTransaction();
        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
                return "vnd.android.cursor.item/vnd.pelrofen.note";
            case 3:
            case 4:
            case 5:
                return "vnd.android.cursor.item/vnd.pelrofen.page";
            default:
                throw new IllegalStateException("Unknown URL");
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues enteringValue) {
        // Stays null when the insert fails or a SQLiteException is caught.
        Uri ret = null;
        // Works on a copy, so the timestamps added below never change the caller's object. A null
        // argument becomes an empty set of values.
        ContentValues values = enteringValue != null ? new ContentValues(enteringValue) : new ContentValues();
        // One timestamp is used for both columns, so a new note starts with equal created and
        // modified times.
        Long now = Long.valueOf(System.currentTimeMillis());
        try {
            long id;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            switch (uriMatcher.match(uri)) {
                case 1:
                    // Times are filled in only when absent, so a caller can store its own.
                    if (!values.containsKey("created_time")) {
                        values.put("created_time", now);
                    }
                    if (!values.containsKey("modified_time")) {
                        values.put("modified_time", now);
                    }
                    // "_data" lets an empty set of values still form an INSERT.
                    // SQLiteDatabase.insert returns -1 on failure, for example when title is
                    // missing, and ret then stays null.
                    id = db.insert("notes", "_data", values);
                    if (id <= 0) {
                        ret = null;
                        break;
                    }
                    ret = ContentUris.withAppendedId(NotesTable.notesUri, id);
                    break;
                case 3:
                    long insertId = db.insert("pages", "_data", values);
                    if (insertId > 0) {
                        ret = ContentUris.withAppendedId(PagesTable.pagesUri, insertId);
                    }
                    // This base URI is notified on every pages insert, before the per-row notice
                    // below.
                    getContext().getContentResolver().notifyChange(PagesTable.pagesOfNoteUri, null);
                    break;
                default:
                    throw new IllegalStateException("Unknown URL");
            }
            // The per-row notice goes out only for a row that was actually inserted.
            if (ret != null) {
                getContext().getContentResolver().notifyChange(ret, null);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Starts as the caller's order. Only the notes list replaces a null order.
        String orderBy = sortOrder;
        switch (uriMatcher.match(uri)) {
            case 1:
                builder.setTables("notes");
                if (sortOrder == null) {
                    // Newest notes come first by default. The other codes pass a null order
                    // through, which leaves row order to SQLite.
                    orderBy = "created_time DESC";
                    break;
                }
                break;
            case 2:
                builder.setTables("notes");
                // The builder ANDs this filter with the caller's selection. For example, notes/7
                // with "title LIKE ?" becomes (_id=7) AND (title LIKE ?).
                builder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case 3:
                builder.setTables("pages");
                break;
            case 4:
                builder.setTables("pages");
                builder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case 5:
                builder.setTables("pages");
                builder.appendWhere("note_id=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalStateException("Unknown URL:" + uri.toString());
        }
        SQLiteDatabase db;
        try {
            // If the database cannot be opened, the method returns a null cursor rather than
            // throwing.
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return cursor;
        }
        cursor = builder.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // Registers the cursor on the requested URI, so the notifyChange calls in insert, update
        // and delete can reach it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        // Each call fills in its own tableSelection, so concurrent update or delete calls keep
        // their own table and where clause.
        TableSelection tableSelection = new TableSelection();
        // An unknown URI throws here, before anything is written or notified.
        buildSelection(uri, match, selection, tableSelection);
        // The lookup has to happen before the write, because the update may change note_id and the
        // notice should reach the note the page belonged to.
        Uri pageNoteUri = match == 4 ? pageNoteUri(uri) : null;
        int count = dbHelper.getWritableDatabase().update(tableSelection.table, values, tableSelection.where, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        // Changes to a note's pages also notify the notes list.
        if (match == 5) {
            getContext().getContentResolver().notifyChange(NotesTable.notesUri, null);
        }
        if (match == 4) {
            getContext().getContentResolver().notifyChange(PagesTable.pagesOfNoteUri, null);
        }
        if (pageNoteUri != null) {
            getContext().getContentResolver().notifyChange(pageNoteUri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        TableSelection tableSelection = new TableSelection();
        buildSelection(uri, match, selection, tableSelection);
        // The lookup has to happen before the delete, because afterwards the page row and its
        // note_id are gone.
        Uri pageNoteUri = match == 4 ? pageNoteUri(uri) : null;
        // When where is null, as it is for the collection URIs with no selection, every row of the
        // table is deleted.
        int count = dbHelper.getWritableDatabase().delete(tableSelection.table, tableSelection.where, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        if (match == 5) {
            getContext().getContentResolver().notifyChange(NotesTable.notesUri, null);
        }
        if (match == 4) {
            getContext().getContentResolver().notifyChange(PagesTable.pagesOfNoteUri, null);
        }
        if (pageNoteUri != null) {
            getContext().getContentResolver().notifyChange(pageNoteUri, null);
        }
        return count;
    }

    /**
     * The pages URI of the note that holds the page, which the screens showing that note watch.
     * Android passes the pages-of-note notification on to it, but not every host does.
     */
    private Uri pageNoteUri(Uri pageUri) {
        // The id is passed as a bound argument. A page id with no row gives null, and the caller
        // then skips the extra notice.
        Cursor cursor = dbHelper.getWritableDatabase().query("pages", new String[] {"note_id"}, "_id=?",
                new String[] {pageUri.getLastPathSegment()}, null, null, null);
        try {
            return cursor.moveToFirst() ? ContentUris.withAppendedId(PagesTable.pagesOfNoteUri, cursor.getLong(0)) : null;
        } finally {
            // Closed in finally, so the cursor is released even if reading it throws.
            cursor.close();
        }
    }

    // Resolves the table for the matched URI and combines its id filter with the caller's selection.
    private void buildSelection(Uri uri, int match, String selection, TableSelection tableSelection) {
        // Stays null for codes 1 and 3, which apply to the whole table.
        String prependWhere = null;
        switch (match) {
            case 1:
                tableSelection.table = "notes";
                break;
            case 2:
                tableSelection.table = "notes";
                prependWhere = "_id=" + uri.getLastPathSegment();
                break;
            case 3:
                tableSelection.table = "pages";
                break;
            case 4:
                tableSelection.table = "pages";
                prependWhere = "_id=" + uri.getLastPathSegment();
                break;
            case 5:
                tableSelection.table = "pages";
                prependWhere = "note_id=" + uri.getLastPathSegment();
                break;
            default:
                throw new IllegalStateException("Unknown URL");
        }
        if (!TextUtils.isEmpty(selection)) {
            if (TextUtils.isEmpty(prependWhere)) {
                tableSelection.where = selection;
            } else {
                // The parentheses keep an OR in the caller's selection inside the id filter. For
                // example, pages/4 with "mark=1 OR _data IS NULL" becomes _id=4 AND (mark=1 OR
                // _data IS NULL).
                tableSelection.where = prependWhere + " AND " + "(" + selection + ")";
            }
        } else {
            // With no selection, the where clause is only the id filter, or null for the
            // collection URIs.
            tableSelection.where = prependWhere;
        }
    }
}
