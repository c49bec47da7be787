/*
 * Tests the note view screen. Setup starts MainActivity, waits for the guide note, clicks the
 * first grid row through NoteItemClickListener and builds NoteActivity from the VIEW intent that
 * the click records. Tests then drive menu items, clicks and synthetic touches, polling idle()
 * because loading runs off the main thread. Switching to the editor and back can replace the
 * fragment, so the fragment and pager fields are looked up again after a switch. tearDown destroys
 * the activity and stops EditNoteFragment's static load thread through reflection.
 */
package com.pelrofen.notes.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.preference.PreferenceManager;
import android.support.v4.view.FixedViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.NoteDatabase;
import com.pelrofen.audio.NoteSaver;
import com.pelrofen.audio.ShadingManager;
import com.pelrofen.note.engine.NoteUtils2;
import com.pelrofen.note.engine.storage.NoteFileStore;
import com.pelrofen.note.engine.document.Document;
import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.element.InkStroke;
import com.pelrofen.note.engine.shading.Shading;
import com.pelrofen.notes.activity.MainActivity;
import com.pelrofen.notes.activity.NoteActivity;
import com.pelrofen.notes.activity.PageManageActivity;
import com.pelrofen.notes.provider.PagesTable;
import com.pelrofen.view.ImageViewTouchBase;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The view screen, opened from the note list on the guide note. */
@RunWith(RobolectricTestRunner.class)
public class ViewNoteFragmentTest {
    /**
     * Kept so tearDown can destroy the activity and openTwoPageNote can swap in a new one.
     */
    private ActivityController<NoteActivity> controller;
    private NoteActivity activity;
    private ViewNoteFragment fragment;
    private FixedViewPager pager;

    /**
     * Advances the paused main looper by 100 ms, then sleeps 50 ms of real time so background
     * loaders can post back.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(50);
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 200 && !PreferenceManager.getDefaultSharedPreferences(main).getBoolean("hasGuide", false); i++) {
            Thread.sleep(50);
        }
        NoteGridFragment grid = (NoteGridFragment) main.getSupportFragmentManager().findFragmentById(R.id.note_grid_fragment);
        // The grid loads asynchronously; row 0 has to exist before its id can be read.
        for (int i = 0; i < 500 && grid.adapter.getCount() == 0; i++) {
            idle();
        }
        // Calls the listener directly, with a null parent and view, for row 0; Robolectric records
        // the started activity instead of launching it, so the intent is read back on the next
        // line.
        new NoteItemClickListener(grid).onItemClick(null, null, 0, grid.adapter.getItemId(0));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals("com.pelrofen.note.VIEW", view.getAction());
        controller = Robolectric.buildActivity(NoteActivity.class, view).setup();
        activity = controller.get();
        fragment = (ViewNoteFragment) activity.getSupportFragmentManager().findFragmentByTag("ViewNoteFragment");
        pager = (FixedViewPager) fragment.getView().findViewById(R.id.list_viewpager);
        // The pager's adapter is set once the note loads, so the test waits for it to exist and
        // hold at least one page.
        for (int i = 0; i < 500 && (pager.getAdapter() == null || pager.getAdapter().getCount() == 0); i++) {
            idle();
        }
    }

    /** Opening a note shows its page and the page indicator. */
    @Test
    public void opensNoteOnItsFirstPage() throws Exception {
        assertFalse(activity.isFinishing());
        // The guide note has one page, and the pager starts on it.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(((TextView) fragment.getView().findViewById(R.id.page_indicator)).getText());
    }

    /** Ends the screen and the editor's static load thread, which would outlive the test. */
    @After
    public void tearDown() throws Exception {
        // Runs the rest of the lifecycle in order so the activity ends before the thread it may
        // use is stopped.
        controller.pause().stop().destroy();
        // loadThread is a private static field, so it is read through reflection with a null
        // target.
        Field field = EditNoteFragment.class.getDeclaredField("loadThread");
        field.setAccessible(true);
        HandlerThread thread = (HandlerThread) field.get(null);
        if (thread != null) {
            thread.quit();
            // Waits up to 5 s for the thread to end, then clears the field so the next test does
            // not find the stopped thread in it.
            thread.join(5000);
            field.set(null, null);
        }
    }

    private String editAction() throws InterruptedException {
        // One idle lets the pending transaction add the editor fragment before it is looked up.
        idle();
        EditNoteFragment editor = (EditNoteFragment) activity.getSupportFragmentManager().findFragmentByTag("EditNoteFragment");
        return editor.getArguments().getString("arg_action");
    }

    /** Draws a stroke in the editor that the view screen opened, and goes back to view mode. */
    private void strokeAndBackToView() throws Exception {
        EditNoteFragment editor = (EditNoteFragment) activity.getSupportFragmentManager().findFragmentByTag("EditNoteFragment");
        // An off-screen 480 by 800 canvas that stands in for a screen frame when the board is
        // drawn.
        Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        View board = editor.getView().findViewById(R.id.drawView);
        // Loops until the editor has a page and is no longer busy, for up to 500 rounds; each
        // round runs 20 ms of main looper time, draws the board once and sleeps 20 ms.
        for (int i = 0; i < 500 && (editor.currentPage == null || editor.busy); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            board.draw(frame);
            Thread.sleep(20);
        }
        // Three points give DOWN at i = 0, MOVE at i = 1 and UP at i = 2, one stroke from (60, 60)
        // to (180, 120).
        int[][] points = {{60, 60}, {120, 90}, {180, 120}};
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, points[i][0], points[i][1], 0);
            board.dispatchTouchEvent(event);
            event.recycle();
        }
        // The same mode button that opened the editor switches back to view mode.
        activity.findViewById(R.id.imageView_chagemode).performClick();
        // Waits until the editor fragment is removed, which is when view mode has returned.
        for (int i = 0; i < 500 && activity.getSupportFragmentManager().findFragmentByTag("EditNoteFragment") != null; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        fragment = (ViewNoteFragment) activity.getSupportFragmentManager().findFragmentByTag("ViewNoteFragment");
        pager = (FixedViewPager) fragment.getView().findViewById(R.id.list_viewpager);
        idle();
    }

    /** The toolbar's edit button opens the shown page in the editor; back in view mode the page has the stroke. */
    @Test
    public void editedPageReturnsToView() throws Exception {
        activity.findViewById(R.id.imageView_chagemode).performClick();
        assertEquals("com.pelrofen.note.EDIT_PAGE", editAction());
        // Counted from the saved note before drawing, so the check after the return sees exactly
        // one new stroke.
        int strokes = savedStrokes();
        strokeAndBackToView();
        assertEquals(strokes + 1, savedStrokes());
    }

    private int savedStrokes() {
        // Reads the note from its files through notePath, not from the screen; the page has to be
        // opened before its draw items are listed.
        Page page = NoteUtils2.loadNote(fragment.notePath).getPage(0);
        page.open();
        return page.getDrawItems(InkStroke.class).size();
    }

    /** New page switches to the editor with NEW_PAGE; back in view mode the note has the page. */
    @Test
    public void newPageReturnsToView() throws Exception {
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.new_page));
        assertEquals("com.pelrofen.note.NEW_PAGE", editAction());
        strokeAndBackToView();
        // The guide's single page plus the new one make two, and the pager shows the new page at
        // index 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    private void tap(long time, float x, float y) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Each tap uses down time time and event time time + 20 for both DOWN and UP.
            MotionEvent event = MotionEvent.obtain(time, time + 20, action, x, y, 0);
            pager.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** A double tap zooms the page in and holds paging, a second one zooms out; a pinch zooms in too. */
    @Test
    public void zoomHoldsPaging() throws Exception {
        // The current pager item is the page view, and the zoomable image inside it is page_item.
        ImageViewTouchBase image = (ImageViewTouchBase) ((View) pager.getObjectAt(pager.getCurrentItem()))
                .findViewById(R.id.page_item);
        float x = pager.getWidth() / 2f;
        float y = pager.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        tap(time, x, y);
        // A second tap 150 ms after the first makes a double tap at the center of the pager.
        tap(time + 150, x, y);
        assertTrue(image.getScale() > 1);
        assertFalse(pager.isEnabled());
        // Starts 1000 ms after the first pair, so these two taps form a new double tap rather than
        // joining the earlier taps.
        tap(time + 1000, x, y);
        tap(time + 1150, x, y);
        assertEquals(1f, image.getScale(), 0.01f);
        assertTrue(pager.isEnabled());

        // The pinch starts with one finger down 20 px left of the center.
        MotionEvent down = MotionEvent.obtain(time + 2000, time + 2000, MotionEvent.ACTION_DOWN, x - 20, y, 0);
        pager.dispatchTouchEvent(down);
        down.recycle();
        // Pointer index 1 is shifted into the action, so the second finger lands 20 px right of
        // the center, 40 px from the first.
        Touches.twoFingers(pager, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 20, y, x + 20, y);
        for (int i = 1; i <= 5; i++) {
            // Each step moves both fingers out by 20 px; at i = 5 they sit at x - 120 and x + 120,
            // 240 px apart instead of 40, which makes a zoom in.
            Touches.twoFingers(pager, MotionEvent.ACTION_MOVE, x - 20 - 20 * i, y, x + 20 + 20 * i, y);
        }
        assertTrue(image.getScale() > 1);
        assertFalse(pager.isEnabled());
    }

    /** Share offers the shown page's picture. */
    @Test
    public void sharesPagePicture() {
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        // The chooser wraps the share intent in EXTRA_INTENT; its stream must be a JPEG file with
        // content.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new java.io.File(picture.getPath()).length() > 0);
    }

    /** Home goes back to the note list. */
    @Test
    public void homeShowsNoteList() {
        fragment.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals("com.pelrofen.note.SHOW_MAINSCREEN", shadowOf(activity).getNextStartedActivity().getAction());
        // Home both starts the list screen and finishes this one.
        assertTrue(activity.isFinishing());
    }

    /** Deleting the only page deletes the note with it. */
    @Test
    public void deletingLastPageDeletesNote() throws Exception {
        // The note id comes from the launching intent; -1 is only the fallback for a missing
        // extra.
        long noteId = activity.getIntent().getLongExtra("note_id", -1);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With one page left, the confirmation has to name both the page and the note.
        assertEquals(activity.getString(R.string.a_msg_delete_page_and_note), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            idle();
        }
        assertTrue(activity.isFinishing());
        // After confirming, the note row itself must be gone, not just its page.
        Cursor note = NoteDatabase.queryNote(activity, noteId, new String[] {"_id"});
        assertEquals(0, note.getCount());
        note.close();
    }

    /** The page popup's marked-only filter says so when no page is marked, and lists a page bookmarked from its button. */
    @Test
    public void bookmarkAndMarkedOnly() throws Exception {
        // Tapping the page indicator opens the page popup that holds the filter.
        fragment.getView().findViewById(R.id.page_indicator).performClick();
        idle();
        View filter = fragment.popupView.findViewById(R.id.manage_mark_sort);
        // Clears earlier toasts so the wait below stops only on a toast that this click shows.
        ShadowToast.reset();
        filter.performClick();
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle();
        }
        // The filter stays selected even with no marked page; only the toast reports it empty.
        assertTrue(filter.isSelected());
        assertEquals(activity.getString(R.string.a_msg_no_marked_page), ShadowToast.getTextOfLatestToast());

        // The page's own bookmark button marks it, and the filter then lists it.
        filter.performClick();
        View page = (View) pager.getObjectAt(pager.getCurrentItem());
        page.findViewById(R.id.btn_bookmark).performClick();
        idle();
        filter.performClick();
        // The filtered list reloads asynchronously and must settle on the one bookmarked page.
        for (int i = 0; i < 250 && fragment.manageAdapter.getCount() != 1; i++) {
            idle();
        }
        assertTrue(filter.isSelected());
        assertEquals(1, fragment.manageAdapter.getCount());
    }

    /** Opens a new two-page note in the view screen. */
    private void openTwoPageNote() throws Exception {
        // The second argument is the note path, 300, which the VIEW intent and the final file
        // check reuse.
        Document doc = new Document("Two", "300", 3000L);
        // Both pages get shading 0 from the app's shading list.
        Shading paper = ShadingManager.loadShading(activity, 0);
        doc.appendPage(600, 800, false).applyShading(paper);
        doc.appendPage(600, 800, false).applyShading(paper);
        // An id of -1L saves a new note; the returned Uri ends in the new note's id, which
        // ContentUris.parseId reads.
        Uri note = NoteSaver.saveNote(activity, doc, -1L);
        // The current screen is destroyed first, so only one NoteActivity is live at a time.
        controller.pause().stop().destroy();
        Intent view = new Intent(activity, NoteActivity.class).setAction("com.pelrofen.note.VIEW")
                .putExtra("note_id", ContentUris.parseId(note)).putExtra("note_path", "300");
        controller = Robolectric.buildActivity(NoteActivity.class, view).setup();
        activity = controller.get();
        fragment = (ViewNoteFragment) activity.getSupportFragmentManager().findFragmentByTag("ViewNoteFragment");
        pager = (FixedViewPager) fragment.getView().findViewById(R.id.list_viewpager);
        // Waits until both pages are in the adapter, not just the first one.
        for (int i = 0; i < 500 && (pager.getAdapter() == null || pager.getAdapter().getCount() < 2); i++) {
            idle();
        }
    }

    /**
     * Next and previous turn the pages of a two-page note, and the indicator follows; the page
     * popup jumps to a page.
     */
    @Test
    public void pagesThroughNote() throws Exception {
        openTwoPageNote();
        TextView indicator = (TextView) fragment.getView().findViewById(R.id.page_indicator);
        assertEquals("1/2", indicator.getText().toString());
        // On the first page, previous is disabled; on the last, next is disabled.
        assertFalse(fragment.getView().findViewById(R.id.pre_page).isEnabled());
        fragment.getView().findViewById(R.id.next_page).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", indicator.getText().toString());
        assertFalse(fragment.getView().findViewById(R.id.next_page).isEnabled());
        fragment.getView().findViewById(R.id.pre_page).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        // The page popup's thumbnails jump to the page tapped.
        indicator.performClick();
        idle();
        // Clicks thumbnail 1 with a null view; the click must move the pager to page index 1.
        fragment.manageList.performItemClick(null, 1, fragment.manageList.getAdapter().getItemId(1));
        idle();
        assertEquals(1, pager.getCurrentItem());
    }

    /** Deleting a page that is not the last leaves the pager, and the note keeps the other page. */
    @Test
    public void deletingPageLeavesPager() throws Exception {
        openTwoPageNote();
        // Deletes the shown page, page 0 of two, which is not the last page, so the note stays.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 250 && pager.getAdapter().getCount() != 1; i++) {
            idle();
        }
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("1/1", ((TextView) fragment.getView().findViewById(R.id.page_indicator)).getText().toString());
        // Reads the page count from the saved note on disk, so this checks storage as well as the
        // pager.
        assertEquals(1, NoteUtils2.loadNote("300").getPageCount());
    }

    /** The page manager, given the shown note's extras, lists its page and deletes it after asking. */
    @Test
    public void pageManagerListsAndDeletesPage() throws Exception {
        // Passes the note id and path from this screen's intent, the same extras the page manager
        // reads.
        Intent manage = new Intent(activity, PageManageActivity.class)
                .putExtra("note_id", activity.getIntent().getLongExtra("note_id", 0))
                .putExtra("note_path", activity.getIntent().getStringExtra("note_path"));
        PageManageActivity manager = Robolectric.buildActivity(PageManageActivity.class, manage).setup().get();
        // gridView is private, so reflection reads it from the activity.
        Field gridField = PageManageActivity.class.getDeclaredField("gridView");
        gridField.setAccessible(true);
        GridView grid = (GridView) gridField.get(manager);
        for (int i = 0; i < 500 && grid.getChildCount() == 0; i++) {
            idle();
            // Lays the grid out by hand each round so the adapter's rows become child views that
            // can be clicked.
            grid.layout(0, 0, 480, 800);
        }
        Cursor page = (Cursor) grid.getAdapter().getItem(0);
        page.moveToFirst();
        // The page's image path is the note directory joined to the page's _data column.
        File image = new File(NoteFileStore.getNoteDir(manage.getStringExtra("note_path")) + page.getString(page.getColumnIndex("_data")));
        assertTrue(image.exists());
        View delete = grid.getChildAt(0).findViewById(R.id.page_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Queries the provider for this note's pages; none may be left after the delete.
        Cursor pages = manager.getContentResolver().query(ContentUris.withAppendedId(PagesTable.pagesOfNoteUri,
                manage.getLongExtra("note_id", 0)), null, null, null, null);
        assertEquals(0, pages.getCount());
        pages.close();
        // The page's image file has to be removed along with its row.
        assertFalse(image.exists());
        for (int i = 0; i < 250 && grid.getAdapter().getCount() != 0; i++) {
            idle();
        }
        assertEquals(0, grid.getAdapter().getCount());
    }
}
