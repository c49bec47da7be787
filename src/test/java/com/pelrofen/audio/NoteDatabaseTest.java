/*
 * Tests note storage. Saving a Document through NoteSaver must create a note row and page rows
 * that the content provider returns, plus a note directory on disk. Saving again under the same id
 * must replace the page rows, and deleteNote must remove the rows and the directory. A second test
 * pins which kind of Shading ShadingManager.loadShading returns for each paper code. setUp
 * installs StandardFormat on NoteFileStore and takes the application context before every test.
 */
package com.pelrofen.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;

import com.pelrofen.note.engine.NoteDemoApplication;
import com.pelrofen.note.engine.NoteUtils2;
import com.pelrofen.note.engine.document.Document;
import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.shading.DateShading;
import com.pelrofen.note.engine.shading.ImageShading;
import com.pelrofen.note.engine.shading.Shading;
import com.pelrofen.note.engine.storage.NoteFileStore;
import com.pelrofen.note.engine.storage.StandardFormat;
import com.pelrofen.notes.provider.NotesTable;
import com.pelrofen.notes.provider.PagesTable;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = NoteDemoApplication.class)
public class NoteDatabaseTest {
    private Context context;

    @Before
    public void setUp() {
        // The format is set on the class, so it is set again before each test.
        NoteFileStore.setFormat(new StandardFormat());
        context = RuntimeEnvironment.getApplication();
    }

    private Cursor pagesOf(long noteId) {
        // Returns a note's page rows through pagesOfNoteUri with the id appended, sorted by
        // order_stub. The columns are the page's storage path, its audio reference and its mark.
        return context.getContentResolver().query(ContentUris.withAppendedId(PagesTable.pagesOfNoteUri, noteId),
                new String[] {"_data", "audio_uri", "mark"}, null, null, "order_stub");
    }

    @Test
    public void savedNoteReachesTheProviderAndIsDeletedWithItsFiles() throws Exception {
        // The second argument is read back as the note's _data. It is also the key getNoteDir uses
        // for the note's directory further down.
        Document doc = new Document("Shopping", "1500000000000", 1500000000000L);
        Page first = doc.appendPage(600, 800, false);
        first.applyShading(ShadingManager.loadShading(context, 1));
        doc.appendPage(600, 800, false).applyShading(ShadingManager.loadShading(context, 6));
        // An empty file in the temp directory is attached to the first page. The page row keeps
        // only its name, "v.amr".
        File voice = new File(NoteFileStore.getTmpDir(), "v.amr");
        new FileOutputStream(voice).close();
        NoteUtils2.addRecord(first, voice.getPath());

        // An id of -1 saves a new note; the returned URI ends in the new row's id.
        long noteId = ContentUris.parseId(NoteSaver.saveNote(context, doc, -1));
        try (Cursor note = NoteDatabase.queryNote(context, noteId, new String[] {"title", "_data", "other_1"})) {
            assertTrue(note.moveToFirst());
            assertEquals("Shopping", note.getString(0));
            assertEquals("1500000000000", note.getString(1));
            // other_1 holds the size of the pages, taken from appendPage(600, 800).
            assertEquals("600,800", note.getString(2));
        }
        try (Cursor pages = pagesOf(noteId)) {
            assertEquals(2, pages.getCount());
            pages.moveToFirst();
            // With the order_stub sort, the first row is the first page appended.
            assertEquals(first.getStoragePath(), pages.getString(0));
            assertEquals("v.amr", pages.getString(1));
        }
        File noteDir = new File(NoteFileStore.getNoteDir("1500000000000"));
        assertTrue(new File(noteDir, "document").exists());

        // Saving again under the same id rewrites the page rows.
        doc.appendPage(600, 800, false).applyShading(ShadingManager.loadShading(context, 0));
        // Saving under an existing id returns that note's URI instead of a new one. The page count
        // goes from 2 to 3, so the rows are rewritten rather than appended to a stale set.
        assertEquals(ContentUris.withAppendedId(NotesTable.notesUri, noteId), NoteSaver.saveNote(context, doc, noteId));
        try (Cursor pages = pagesOf(noteId)) {
            assertEquals(3, pages.getCount());
        }

        // True for a note that exists. It is false on a repeat delete and for id 0, which names no
        // saved note.
        assertTrue(NoteDatabase.deleteNote(context, noteId));
        try (Cursor pages = pagesOf(noteId)) {
            assertEquals(0, pages.getCount());
        }
        assertFalse(noteDir.exists());
        assertFalse(NoteDatabase.deleteNote(context, noteId));
        assertFalse(NoteDatabase.deleteNote(context, 0));
    }

    @Test
    public void eachPaperCodeGetsItsShading() {
        // Codes 0 to 5 each give an image shading that has a background. Its background id equals
        // the code.
        for (int code = 0; code <= 5; code++) {
            Shading shading = ShadingManager.loadShading(context, code);
            assertTrue(shading instanceof ImageShading);
            assertFalse(shading instanceof DateShading);
            assertEquals(code, shading.getBackgroundId());
            assertTrue(shading.hasBackground());
        }
        assertEquals(114f, ShadingManager.loadShading(context, 0).getLineHeight(), 0.001f);
        Shading dated = ShadingManager.loadShading(context, 6);
        assertTrue(dated instanceof DateShading);
        assertEquals(72f, dated.getLineHeight(), 0.001f);
        // A code outside the known range gives a plain white shading with no background.
        Shading plain = ShadingManager.loadShading(context, 42);
        assertFalse(plain.hasBackground());
        assertEquals(Color.WHITE, plain.getColor());
        // Seven resource ids, one for each code from 0 to 6.
        assertEquals(7, ShadingManager.getShadingResIds().length);
    }
}
