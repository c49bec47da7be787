/*
 * Drives the note list fragment inside a Robolectric MainActivity. Setup waits for the guide note,
 * then adds two notes so the list holds three. Each test sends menu items straight to
 * handleMenuItem and checks the adapter, the latest dialog or the next started intent. The list
 * loads off the main thread, so every check polls with idle() until the expected state appears or
 * the retry limit runs out.
 */
package com.pelrofen.notes.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.NoteDatabase;
import com.pelrofen.note.engine.document.Document;
import com.pelrofen.notes.activity.MainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The note list's jobs, on the guide note and two more notebooks. */
@RunWith(RobolectricTestRunner.class)
public class NoteGridFragmentTest {
    private MainActivity activity;
    private NoteGridFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Marks external storage as mounted before the activity is built, so code that checks the
        // storage state at start-up finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls the hasGuide preference up to 200 times at 50 ms each, about 10 s, so the guide
        // note exists before rows are counted; setup goes on even if the flag never turns true.
        for (int i = 0; i < 200 && !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("hasGuide", false); i++) {
            Thread.sleep(50);
        }
        fragment = (NoteGridFragment) activity.getSupportFragmentManager().findFragmentById(R.id.note_grid_fragment);
        // The guide plus these two notes make the three rows that waitForCount(3) expects and that
        // the delete and sort tests rely on.
        NoteDatabase.insertNote(activity, new Document("A", "100", 1000L));
        NoteDatabase.insertNote(activity, new Document("B", "200", 2000L));
        waitForCount(3);
    }

    /**
     * Advances the paused main looper by 100 ms of simulated time, then sleeps 50 ms of real time
     * so background work can post its results.
     */
    private void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(50);
    }

    /**
     * Retries for up to 200 idle rounds and then asserts, so a timeout fails showing the count
     * actually reached.
     */
    private void waitForCount(int count) throws InterruptedException {
        for (int i = 0; i < 200 && fragment.adapter.getCount() != count; i++) {
            idle();
        }
        assertEquals(count, fragment.adapter.getCount());
    }

    private String firstTitle() {
        // The adapter's item is its cursor moved to row 0, so the title column is read from that
        // row.
        Cursor cursor = (Cursor) fragment.adapter.getItem(0);
        return cursor.getString(cursor.getColumnIndex("title"));
    }

    /** Select all, then delete: the dialog counts every note, and all of them go. */
    @Test
    public void deletesEverySelectedNote() throws Exception {
        // Multi-select mode has to be entered first; selectAll and delete act on the selection it
        // keeps.
        fragment.handleMenuItem(new RoboMenuItem(R.id.main_mutiselect));
        fragment.handleMenuItem(new RoboMenuItem(R.id.selectAll));
        fragment.handleMenuItem(new RoboMenuItem(R.id.delete));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Quantity 3 is the guide note plus A and B, so the message must be the plural text for
        // that count.
        assertEquals(activity.getResources().getQuantityString(R.plurals.a_msg_delete_note, 3, 3),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForCount(0);
    }

    private void sortBy(int which) throws InterruptedException {
        fragment.handleMenuItem(new RoboMenuItem(R.id.main_sort));
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    /** Sorting by modification puts the note changed last first; creation order is the default. */
    @Test
    public void sortsByCreationOrModification() throws Exception {
        assertTrue(!"A".equals(firstTitle()));
        // Position 2 is the last of the three rows; updating that note's cover has to make it the
        // latest modified, so that modification order moves it to the top.
        long idA = fragment.adapter.getItemId(2);
        NoteDatabase.updateNoteCover(activity, idA, 1, "A", false);
        sortBy(1);
        for (int i = 0; i < 500 && !"A".equals(firstTitle()); i++) {
            idle();
        }
        assertEquals("A", firstTitle());
        sortBy(0);
        // Waits until A leaves the top; creation order then puts the guide note first.
        for (int i = 0; i < 500 && "A".equals(firstTitle()); i++) {
            idle();
        }
        assertEquals(activity.getString(R.string.a_guide_title), firstTitle());
    }

    /** Share exports the selected note as a PDF and offers it in a chooser. */
    @Test
    public void sharesSelectedNotesAsPdf() throws Exception {
        fragment.handleMenuItem(new RoboMenuItem(R.id.main_mutiselect));
        // Checks only row 0 by its id, so the share covers one note.
        fragment.adapter.setChecked(fragment.adapter.getItemId(0), true);
        fragment.handleMenuItem(new RoboMenuItem(R.id.share));
        Intent chooser = null;
        // The chooser is started only after the export, so the recorded started activities are
        // polled rather than read once.
        for (int i = 0; i < 200 && (chooser = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            idle();
        }
        // The chooser wraps the real share intent in EXTRA_INTENT; that intent's stream Uri must
        // name a PDF file with content.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new java.io.File(pdf.getPath()).length() > 0);
    }

    /** The about dialog shows the version. */
    @Test
    public void aboutShowsVersion() throws Exception {
        fragment.handleMenuItem(new RoboMenuItem(R.id.main_about));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView version = (TextView) dialog.findViewById(R.id.app_version);
        assertEquals(activity.getString(R.string.a_about_app_version, activity.getString(R.string.app_version)),
                version.getText().toString());
    }
}
