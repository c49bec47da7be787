/*
 * Runs CoverActivity, the picker for a note's title and cover, in create mode (use_mode 1) and in
 * edit mode (use_mode 2 with edit_id). confirm fills the title field of the PickCoverFragment
 * dialog, presses confirm and drains the main looper, then returns the activity the picker
 * started, or null when it started none. Tests check the started editor intent, the toast for a
 * refused title, whether the activity is finishing, and, for edits, the row stored through
 * NoteDatabase.
 */
package com.pelrofen.notes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.NoteDatabase;
import com.pelrofen.note.engine.document.Document;
import com.pelrofen.view.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoverActivityTest {
    private CoverActivity activity;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent().putExtra("use_mode", 1);
        activity = Robolectric.buildActivity(CoverActivity.class, intent).setup().get();
        // Runs the work the activity posted to the main looper while starting, so the picker
        // dialog is in place before a test looks it up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent confirm(String title) {
        View picker = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PickCoverFragment")).getView();
        ((EditText) picker.findViewById(R.id.title_edit)).setText(title);
        picker.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity hands back and removes the oldest started intent, or returns null
        // if none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Confirming a title creates the note in the editor and closes the picker. */
    @Test
    public void createsNoteAndOpensEditor() {
        Intent next = confirm("Trip");
        assertEquals(NoteActivity.class.getName(), next.getComponent().getClassName());
        // The editor gets the NEW action, and the typed title as arg_title.
        assertEquals("com.pelrofen.note.NEW", next.getAction());
        assertEquals("Trip", next.getStringExtra("arg_title"));
        assertTrue(activity.isFinishing());
    }

    /** A too long title is refused with its message, and the picker stays. */
    @Test
    public void refusesTooLongTitle() {
        StringBuilder title = new StringBuilder();
        // 257 'a' characters; the test expects this length to be refused, with no activity started
        // and the picker left open.
        for (int i = 0; i < 257; i++) {
            title.append('a');
        }
        assertNull(confirm(title.toString()));
        assertEquals(activity.getString(R.string.a_msg_title_too_long), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    /** Edit mode renames a note and sets its cover; an empty or taken title is refused. */
    @Test
    public void editsTitleAndCover() {
        Uri a = NoteDatabase.insertNote(activity, new Document("A", "100", 1000L));
        NoteDatabase.insertNote(activity, new Document("B", "200", 2000L));
        // parseId takes note A's row id from its Uri; the activity is rebuilt in edit mode for
        // that row, replacing the one from setUp.
        long id = ContentUris.parseId(a);
        activity = Robolectric.buildActivity(CoverActivity.class,
                new Intent().putExtra("use_mode", 2).putExtra("edit_id", id)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        confirm("");
        assertEquals(activity.getString(R.string.a_msg_title_empty), ShadowToast.getTextOfLatestToast());
        // B is the other inserted note's title, so it is refused as taken; neither refusal closes
        // the activity.
        confirm("B");
        assertEquals(activity.getString(R.string.a_msg_title_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        View picker = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PickCoverFragment")).getView();
        HorizontalListView covers = (HorizontalListView) picker.findViewById(R.id.cover_list);
        // Picks the cover at position 2 and passes that position's item id, as a tap would; no
        // item view is needed, so null is passed.
        covers.performItemClick(null, 2, covers.getAdapter().getItemId(2));
        confirm("C");
        assertTrue(activity.isFinishing());
        // Reads note A's row back: its title must be C and its cover_id the item id of the picked
        // cover.
        Cursor cursor = NoteDatabase.queryNote(activity, id, new String[] {"title", "cover_id"});
        cursor.moveToFirst();
        assertEquals("C", cursor.getString(0));
        assertEquals(covers.getAdapter().getItemId(2), cursor.getLong(1));
        cursor.close();
    }
}
