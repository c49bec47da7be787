/*
 * Tests the notes content provider through the application's ContentResolver. Notes and pages are
 * inserted, then read back as a whole table, as one row by id, and as the pages of one note. Rows
 * are also updated with a selection and deleted, and requests with a missing title or an
 * unsupported URI are expected to be refused. The two insert helpers supply the row ids that the
 * later per-id URIs and note_id links depend on.
 */
package com.pelrofen.notes.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.note.engine.NoteApplication.class)
public class NotesProviderTest {
    /**
     * Set again in setUp before each test, from whichever application Robolectric created for that
     * test.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * The provider answers with the new row's URI, and parseId reads its last numeric segment. The
     * returned id is what insertPage stores as note_id and what the per-note URIs append.
     */
    private long insertNote(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("_data", "/notes/" + title);
        Uri uri = resolver.insert(NotesTable.notesUri, values);
        assertNotNull(uri);
        return ContentUris.parseId(uri);
    }

    /**
     * Each page points at its note through note_id. The _data string is the value that the
     * ordering checks read back.
     */
    private void insertPage(long noteId, String data) {
        ContentValues values = new ContentValues();
        values.put("note_id", noteId);
        values.put("_data", data);
        assertNotNull(resolver.insert(PagesTable.pagesUri, values));
    }

    /**
     * Queries with no projection, selection or sort order, so the result is the row count of
     * whatever the URI covers. The cursor is closed on return.
     */
    private int count(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void notesAndPagesRoundTrip() {
        long first = insertNote("first");
        long second = insertNote("second");
        // p2 goes in before p1, so the later check expects rows in insertion order, not sorted by
        // _data.
        insertPage(first, "p2");
        insertPage(first, "p1");
        insertPage(second, "other");

        // insertNote never sets created_time, so a positive value shows the provider fills it in
        // on insert.
        try (Cursor cursor = resolver.query(NotesTable.notesUri, new String[] {"_id", "created_time"}, null, null, null)) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertTrue(cursor.getLong(1) > 0);
        }
        try (Cursor cursor = resolver.query(ContentUris.withAppendedId(NotesTable.notesUri, second), new String[] {"title"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("second", cursor.getString(0));
        }
        // Appending the first note's id limits the query to that note's pages: 2 of the 3 pages
        // inserted.
        Uri pagesOfFirst = ContentUris.withAppendedId(PagesTable.pagesOfNoteUri, first);
        try (Cursor cursor = resolver.query(pagesOfFirst, new String[] {"_data"}, null, null, "order_stub")) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("p2", cursor.getString(0));
            cursor.moveToNext();
            assertEquals("p1", cursor.getString(0));
        }

        ContentValues values = new ContentValues();
        values.put("title", "renamed");
        // The id in the URI and the title selection must both match. Note "first" matches and
        // gives 1 row. Note "second" has a different title, so the same update changes 0 rows.
        assertEquals(1, resolver.update(ContentUris.withAppendedId(NotesTable.notesUri, first), values, "title=?", new String[] {"first"}));
        assertEquals(0, resolver.update(ContentUris.withAppendedId(NotesTable.notesUri, second), values, "title=?", new String[] {"first"}));

        // Deleting the note also removes its pages, so 0 are left for it. The other note and its
        // single page remain.
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(NotesTable.notesUri, first), null, null));
        assertEquals(0, count(pagesOfFirst));
        assertEquals(1, count(PagesTable.pagesUri));
        assertEquals(1, count(NotesTable.notesUri));
    }

    @Test
    public void noteWithoutTitleIsRefused() {
        // With no title the insert yields null instead of throwing.
        assertNull(resolver.insert(NotesTable.notesUri, new ContentValues()));
    }

    @Test
    public void unknownUriIsRefused() {
        try {
            // "covers" is not a path the provider serves, so it is expected to throw, not return
            // an empty cursor.
            resolver.query(Uri.parse("content://com.pelrofen.provider.Note/covers"), null, null, null, null);
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            // An insert on a single-note URI is expected to throw IllegalStateException. Because
            // the values are empty and would otherwise only give null, as in the test above, the
            // URI must be rejected before the values are checked.
            resolver.insert(ContentUris.withAppendedId(NotesTable.notesUri, 1), new ContentValues());
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
