/*
 * Starts MainActivity under Robolectric and checks its note grid, the first-start import of the
 * guide note, the offer to restore an unsaved edit, and the New notebook menu item. The grid is
 * the first child of the root view of the fragment with id note_grid_fragment. Its content arrives
 * after start-up, so the tests poll, each round draining the main looper and sleeping so
 * background work can finish. The preferences hasGuide and note_saved carry state from one
 * activity start to the next.
 */
package com.pelrofen.notes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.hosecar.trainsimulate.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The app's start: once the guide note is listed, saves a picture of the main screen under
     * target/. The guide's cell is a shelf tall, with its cover and title inside it.
     */
    @Test
    public void startsAndSavesScreen() throws Exception {
        assertFalse(activity.isFinishing());
        GridView grid = (GridView) ((ViewGroup) activity.getSupportFragmentManager()
                .findFragmentById(R.id.note_grid_fragment).getView()).getChildAt(0);
        // Waits at most 500 rounds of 50 ms, about 25 seconds, for the first cell to appear.
        for (int i = 0; i < 500 && grid.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View cell = grid.getChildAt(0);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.note_item_height), cell.getHeight());
        View title = cell.findViewById(R.id.note_title);
        assertTrue(cell.findViewById(R.id.note_cover).getHeight() > 0);
        // The title must start below the cell's top and end no lower than the top of note_time,
        // since for ints getBottom() < getTop() + 1 means getBottom() <= getTop().
        assertTrue(title.getTop() > 0 && title.getBottom() < cell.findViewById(R.id.note_time).getTop() + 1);
        View root = activity.getWindow().getDecorView();
        // Draws the whole window into an ARGB_8888 bitmap the size of the decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist; PNG is lossless, so a quality of 100 changes nothing.
        try (FileOutputStream out = new FileOutputStream(new File("target/notes-app.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(activity.findViewById(R.id.note_grid_fragment));
    }

    /** The first start imports the guide note from the assets, and the list shows it. */
    @Test
    public void listShowsGuideNote() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Waits up to 200 rounds of 50 ms, about 10 seconds, for the import to set hasGuide.
        for (int i = 0; i < 200 && !prefs.getBoolean("hasGuide", false); i++) {
            Thread.sleep(50);
        }
        // A second activity is built after the import, so its grid loads from data that already
        // holds the guide note.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) ((ViewGroup) second.getSupportFragmentManager()
                .findFragmentById(R.id.note_grid_fragment).getView()).getChildAt(0);
        for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, grid.getAdapter().getCount());
        // The adapter's items are Cursors, and the title is read from the one for position 0.
        Cursor cursor = (Cursor) grid.getAdapter().getItem(0);
        assertEquals(activity.getString(R.string.a_guide_title), cursor.getString(cursor.getColumnIndex("title")));
    }

    /** Declining the offer of an unsaved edit drops it, so the next start does not offer it again. */
    @Test
    public void decliningRestoreOfferDropsIt() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // commit writes at once, so the next activity start sees note_saved as true and makes the
        // restore offer.
        prefs.edit().putBoolean("note_saved", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.a_msg_restore_note), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default passed is true, so this passes only if note_saved was written as false, not
        // if it was left unset.
        assertFalse(prefs.getBoolean("note_saved", true));
        // Clears the remembered latest dialog, so the check below sees only dialogs from the third
        // start; either no dialog or one with another message passes.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(next == null || !activity.getString(R.string.a_msg_restore_note).equals(shadowOf(next).getMessage().toString()));
    }

    /** New notebook on a phone opens the cover picker in its create mode. */
    @Test
    public void newNotebookOpensCoverPicker() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.main_new));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoverActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 means a missing use_mode extra fails the check.
        assertEquals(1, next.getIntExtra("use_mode", 0));
    }
}
