/*
 * Robolectric tests that drive the note editor, an EditNoteFragment inside NoteActivity, through
 * touch events and clicks, then check the page model, pen preferences, provider rows, started
 * intents, toasts and dialogs. Most tests begin with open(), which builds the activity and pumps
 * idle() until the fragment has a current page and is not busy. idle() advances the main looper,
 * draws the board and sleeps so the editor's background load thread can run. Gesture helpers send
 * strokes, taps and drags in view coordinates, and onScreen() maps page rectangles into them.
 * tearDown() resets static editor state that outlives each test's activity.
 */
package com.pelrofen.notes.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Color;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.database.Cursor;
import android.os.Environment;
import android.os.Bundle;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.support.v4.app.DialogFragment;
import com.pelrofen.note.engine.document.Page;
import android.widget.TextView;
import android.widget.SeekBar;
import org.json.JSONObject;
import android.graphics.Matrix;
import android.graphics.RectF;
import com.pelrofen.note.engine.view.MatrixManager;
import com.pelrofen.view.ColorPickerView;
import android.widget.AdapterView;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.ShadingManager;
import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.storage.NoteFileStore;
import com.pelrofen.note.engine.element.EraserElement;
import com.pelrofen.note.engine.element.InkStroke;
import com.pelrofen.note.engine.element.PictureElement;
import com.pelrofen.note.engine.element.TextElement;
import com.pelrofen.notes.activity.MainActivity;
import com.pelrofen.notes.activity.MapActivity;
import com.pelrofen.notes.activity.NoteActivity;
import com.pelrofen.notes.provider.NotesTable;
import com.pelrofen.notes.provider.PagesTable;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import android.support.v4.view.FixedViewPager;

/** The editor on a new note, as the cover picker opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditNoteFragmentTest {
    /**
     * Set by open() to the latest editor, so a test that opens twice keeps only the second handle;
     * scannerVersionRefused sets activity by itself because no editor page ever loads there.
     */
    private NoteActivity activity;
    /**
     * Looked up by tag in open(); tests read its package-visible fields (currentPage, busy,
     * popupManager, noteEngine, voiceRecorder) directly, so they break if those fields are
     * renamed.
     */
    private EditNoteFragment fragment;

    /**
     * A 480x800 off-screen target that idle() and the tablet test draw views into; its pixels are
     * never read, only the drawing pass matters.
     */
    private final Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

    /** Robolectric draws no frames: the board is drawn here, which ends a page load's wait. */
    private void idle() throws InterruptedException {
        // Runs main-looper tasks due within the next 20 ms of looper time, which includes clicks
        // that View posts on ACTION_UP and results the editor posts back from its load thread.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        // The fragment may have no view yet, or none any more after it is torn down, and a
        // finishing activity is not drawn, so both cases just skip the draw.
        View board = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.drawView);
        if (board != null && !activity.isFinishing()) {
            board.draw(frame);
        }
        // Real time, not looper time: the load thread is a HandlerThread with its own looper, so
        // only a real pause gives it a chance to finish work before the next check.
        Thread.sleep(20);
    }

    @Before
    public void setUp() {
        // Runs before each test, so any code that asks Environment for the external storage state
        // sees it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private ActivityController<NoteActivity> open(Intent intent) throws Exception {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // fragment's view exists once it returns.
        ActivityController<NoteActivity> controller = Robolectric.buildActivity(NoteActivity.class, intent).setup();
        activity = controller.get();
        fragment = (EditNoteFragment) activity.getSupportFragmentManager().findFragmentByTag("EditNoteFragment");
        // Capped at 500 rounds, at least 10 s of real sleeping, and never fails by itself; a load
        // that never ends shows up later as a null page or a failed assertion.
        for (int i = 0; i < 500 && (fragment.currentPage == null || fragment.busy); i++) {
            idle();
        }
        return controller;
    }

    /** The editor's load thread is static and outlives the test's main looper: end it here. */
    @After
    public void tearDown() throws Exception {
        // The memo test shows that a second memo is refused while this flag is set, so it is
        // cleared here or one test's open memo would refuse the next test's memo.
        EditNoteFragment.memoOpened = false;
        // The field is private and static, so reflection is the only way to reach the thread from
        // here.
        Field field = EditNoteFragment.class.getDeclaredField("loadThread");
        field.setAccessible(true);
        HandlerThread thread = (HandlerThread) field.get(null);
        if (thread != null) {
            // quit() stops the looper, dropping any messages still queued, and join() waits up to
            // 5 s for the thread to end.
            thread.quit();
            thread.join(5000);
            // Leaves the field null, so the next test never sees a thread whose looper has already
            // quit.
            field.set(null, null);
        }
    }

    private void touch(View view, int action, float x, float y) {
        // The down time is fixed at 0 and the event time is now; metaState 0 means no modifier
        // keys. The coordinates are in the target view's own space.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatch returns, so the receiving view must not
        // keep a reference to it.
        event.recycle();
    }

    private void drawStroke() {
        View board = fragment.getView().findViewById(R.id.drawView);
        // Traced: down at (50,60), moves at (70,70), (90,80), (110,90), (130,100) and (150,110),
        // up at (150,110), which gives a diagonal stroke 100 px wide and 50 px tall.
        touch(board, MotionEvent.ACTION_DOWN, 50, 60);
        for (int i = 1; i <= 5; i++) {
            touch(board, MotionEvent.ACTION_MOVE, 50 + 20 * i, 60 + 10 * i);
        }
        touch(board, MotionEvent.ACTION_UP, 150, 110);
    }

    private void tap(int toolId) throws InterruptedException {
        View button = activity.findViewById(toolId);
        // Taps at (5,5) in the button's own coordinates, so the button's full touch path runs, not
        // just performClick().
        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        touch(button, MotionEvent.ACTION_UP, 5, 5);
        // View performs the click from a message it posts on ACTION_UP, so the looper has to be
        // idled before the tool change can be seen.
        idle();
    }

    /** Undo and redo from the toolbar, whose buttons follow the history. */
    @Test
    public void undoAndRedoFollowHistory() throws Exception {
        open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip"));
        View undo = activity.findViewById(R.id.imageView_undo);
        View redo = activity.findViewById(R.id.imageView_redo);
        // A fresh note has no history, so undo starts disabled.
        assertFalse(undo.isEnabled());
        drawStroke();
        idle();
        assertTrue(undo.isEnabled());
        tap(R.id.imageView_undo);
        // Undo takes the only stroke off the page and makes redo available.
        assertEquals(0, fragment.currentPage.getDrawItems(InkStroke.class).size());
        assertTrue(redo.isEnabled());
        tap(R.id.imageView_redo);
        assertEquals(1, fragment.currentPage.getDrawItems(InkStroke.class).size());
        // After redo there is nothing left to redo, so the button goes back to disabled.
        assertFalse(redo.isEnabled());
    }

    /** The bookmark button marks the page and unmarks it again. */
    @Test
    public void bookmarkMarksPage() throws Exception {
        open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip"));
        View bookmark = fragment.getView().findViewById(R.id.add_bookmark);
        // performClick() toggles the mark, so two clicks bring the page back to unmarked.
        bookmark.performClick();
        assertTrue(fragment.currentPage.isMarked());
        bookmark.performClick();
        assertFalse(fragment.currentPage.isMarked());
    }

    /** A picture picked from the album lands on the page; a missing one gives its message. */
    @Test
    public void albumPictureLandsOnPage() throws Exception {
        open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip"));
        tap(R.id.imageView_photo);
        // Clears earlier toasts, so the wait below can only be ended by the toast that follows the
        // missing picture.
        ShadowToast.reset();
        // Popup index 3 is the one the photo tool shows, as toolbarShowsOnePopupAtATime also
        // asserts.
        fragment.popupManager.getPopup(3).getContentView().findViewById(R.id.album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "none.jpg"))));
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle();
        }
        assertEquals(activity.getString(R.string.a_msg_picture_not_exist), ShadowToast.getTextOfLatestToast());

        File jpeg = photo(new File(activity.getCacheDir(), "photo.jpg"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        // A JPEG written without an EXIF orientation is placed without any turn.
        assertEquals(0f, placedPicture().getRotation(), 0f);
    }

    private File photo(File jpeg) throws Exception {
        // Creates the parent directories first, because the camera test writes to an output path
        // whose directory may not exist yet.
        jpeg.getParentFile().mkdirs();
        // An 80x60 solid green bitmap, written as a JPEG at quality 90; callers need only a
        // readable image file, not any particular content.
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return jpeg;
    }

    private DrawElement placedPicture() throws InterruptedException {
        // Pictures are decoded and placed asynchronously, so this waits until one shows up or 500
        // rounds pass.
        for (int i = 0; i < 500 && fragment.currentPage.getDrawItems(PictureElement.class).isEmpty(); i++) {
            idle();
        }
        // Exactly one picture is expected, so a duplicate placement fails here, not later.
        assertEquals(1, fragment.currentPage.getDrawItems(PictureElement.class).size());
        return fragment.currentPage.getDrawItems(PictureElement.class).get(0);
    }

    /**
     * Page coordinates are scaled by the notebook scale and then mapped through the shared view
     * matrix. For example, a left edge of 10 at scale 2 becomes 20 before the matrix adds any pan
     * or zoom.
     */
    private RectF onScreen(DrawElement element) {
        RectF rect = element.getRectF();
        float scale = fragment.currentPage.getNotebookScale();
        rect.set(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale);
        MatrixManager.getInstance().getMatrix().mapRect(rect);
        return rect;
    }

    private void drag(View view, float x, float y, float dx, float dy) throws InterruptedException {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Sends down, a halfway move, the end move and up; with x=100 and dx=30 the moves land at
        // 115 and 130.
        touch(view, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
        idle();
    }

    /** A placed picture is selected: it moves, grows from a corner, turns with two fingers, and goes with its delete icon. */
    @Test
    public void selectedPictureMovesResizesAndDeletes() throws Exception {
        open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip"));
        tap(R.id.imageView_photo);
        fragment.popupManager.getPopup(3).getContentView().findViewById(R.id.album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        File jpeg = photo(new File(activity.getCacheDir(), "photo.jpg"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        DrawElement picture = placedPicture();
        View select = fragment.getView().findViewById(R.id.selectView);
        // A newly placed picture comes up selected, with the selection overlay shown on top of the
        // board.
        assertEquals(View.VISIBLE, select.getVisibility());

        RectF before = picture.getRectF();
        RectF screen = onScreen(picture);
        // Grabs the picture at its on-screen centre, since a press on a corner would resize it and
        // not move it.
        drag(select, screen.centerX(), screen.centerY(), 30, 20);
        RectF moved = picture.getRectF();
        // The vertical move may snap to a guide line; the horizontal one stands.
        assertEquals(before.left + 30, moved.left, 1f);
        assertEquals(before.width(), moved.width(), 1f);

        screen = onScreen(picture);
        // A drag that starts at the bottom-right corner is a resize, so the width has to grow past
        // the width it had after the move.
        drag(select, screen.right, screen.bottom, 20, 20);
        assertTrue(picture.getRectF().width() > moved.width());

        screen = onScreen(picture);
        float cx = screen.centerX();
        float cy = screen.centerY();
        // The first finger goes down alone; the second joins through ACTION_POINTER_DOWN with
        // pointer index 1 packed into the action's index bits.
        touch(select, MotionEvent.ACTION_DOWN, cx - 20, cy);
        Touches.twoFingers(select, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 20, cy, cx + 20, cy);
        for (int i = 1; i <= 3; i++) {
            // Over three steps the two fingers turn from a horizontal pair, (cx-20,cy) and
            // (cx+20,cy), to a vertical one, (cx,cy-20) and (cx,cy+20). The line between them
            // swings from pointing right to pointing down, which is a 90 degree clockwise turn on
            // screen.
            Touches.twoFingers(select, MotionEvent.ACTION_MOVE, cx - 20 + 20 * i / 3f, cy - 20 * i / 3f, cx + 20 - 20 * i / 3f, cy + 20 * i / 3f);
        }
        Touches.twoFingers(select, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy - 20, cx, cy + 20);
        touch(select, MotionEvent.ACTION_UP, cx, cy - 20);
        idle();
        assertEquals(90f, picture.getRotation(), 1f);

        // The delete icon sits at the frame's top right corner, turned with it.
        screen = onScreen(picture);
        // One pixel inside the corner, so the tap falls inside the icon rather than on its edge.
        float[] corner = {screen.right - 1, screen.top + 1};
        Matrix turn = new Matrix();
        // Matrix.setRotate with positive degrees turns clockwise on screen about the frame centre.
        // At 90 degrees the unturned top-right corner lands on the turned frame's bottom right,
        // and that is where the tap goes.
        turn.setRotate(picture.getRotation(), screen.centerX(), screen.centerY());
        turn.mapPoints(corner);
        touch(select, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
        touch(select, MotionEvent.ACTION_UP, corner[0], corner[1]);
        idle();
        assertTrue(fragment.currentPage.getDrawItems(PictureElement.class).isEmpty());
    }

    /** A camera photo lands on the page turned upright as its EXIF says. */
    @Test
    public void cameraPhotoLandsUpright() throws Exception {
        open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip"));
        tap(R.id.imageView_photo);
        fragment.popupManager.getPopup(3).getContentView().findViewById(R.id.photo).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The editor supplies its own output Uri in the capture intent, and the photo is written
        // exactly there, standing in for the camera app.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ExifInterface exif = new ExifInterface(photo(new File(output.getPath())).getPath());
        // EXIF orientation ROTATE_90 is written into the JPEG after it is saved; saveAttributes()
        // rewrites the file with the new tag.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The result carries no data, since the photo was already written to the Uri that the
        // capture intent gave.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(90f, placedPicture().getRotation(), 0f);
    }

    /** The map button opens the map picker, whose picture lands on the page, or says there is no network. */
    @Test
    public void mapNeedsNetwork() throws Exception {
        open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip"));
        tap(R.id.imageView_photo);
        // Kept for later: the popup's content view is reused, so the second click below goes to
        // the same button.
        View map = fragment.popupManager.getPopup(3).getContentView().findViewById(R.id.map);
        map.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MapActivity.class.getName(), picker.intent.getComponent().getClassName());
        File picture = photo(new File(activity.getCacheDir(), "map.png"));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // With Robolectric's default connectivity a network is available, so the picker opens and
        // its picture is placed.
        placedPicture();

        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes the next map click show the no-connection toast
        // instead of starting the picker.
        shadowOf(network).setActiveNetworkInfo(null);
        tap(R.id.imageView_photo);
        map.performClick();
        assertEquals(activity.getString(R.string.a_msg_no_connect), ShadowToast.getTextOfLatestToast());
    }

    private static int inked(View view) {
        // The view must already be laid out, because Bitmap.createBitmap throws for a zero width
        // or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int inked = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Counts every pixel that is not fully transparent, so a wider pen preview draws
                // more of them.
                inked += Color.alpha(bitmap.getPixel(x, y)) != 0 ? 1 : 0;
            }
        }
        return inked;
    }

    /** The pen popup's type, colours and width draw the stroke (its preview following the width), and are kept in pen_setting. */
    @Test
    public void penChoicesDrawAndAreKept() throws Exception {
        ActivityController<NoteActivity> editor = open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip"));
        tap(R.id.imageView_pencil);
        View pens = fragment.popupManager.getPopup(1).getContentView();
        AdapterView<?> types = (AdapterView<?>) pens.findViewById(R.id.pen_field);
        // Clicking list position 2 is what sets pen type 1, as the assertion on the stroke below
        // shows.
        types.performItemClick(null, 2, types.getAdapter().getItemId(2));
        SeekBar width = (SeekBar) pens.findViewById(R.id.penwidth_control);
        View preview = pens.findViewById(R.id.pen_preview);
        width.setProgress(10);
        // The preview is measured at width 10 and again at 80, the value later found in the
        // preferences.
        int thin = inked(preview);
        width.setProgress(80);
        assertTrue(inked(preview) > thin);
        pens.findViewById(R.id.popup_color_red).performClick();
        drawStroke();
        InkStroke stroke = (InkStroke) fragment.currentPage.getDrawItems(InkStroke.class).get(0);
        int red = activity.getResources().getColor(R.color.pen_color_red);
        assertEquals(1, stroke.getPenType());
        assertEquals(red, stroke.getColor());

        ColorPickerView custom = (ColorPickerView) pens.findViewById(R.id.pen_custom_colorpicker);
        custom.setColor(0xff336699);
        // The custom picker's colour reaches the current pen asynchronously, so this waits until
        // the pen colour is no longer red.
        for (int i = 0; i < 500 && fragment.getPenSettings().getCurrentPen().color == red; i++) {
            idle();
        }
        drawStroke();
        assertEquals(0xff336699, ((InkStroke) fragment.currentPage.getDrawItems(InkStroke.class).get(1)).getColor());

        // Pausing, saving state and stopping is what writes the pen settings; the asserts below
        // read them back from the pen_setting preferences.
        editor.pause().saveInstanceState(new Bundle()).stop();
        SharedPreferences kept = activity.getSharedPreferences("pen_setting", 0);
        assertEquals(1, kept.getInt("pen_type", -1));
        // The width and colour are stored under markerpen_ keys, which belong to the pen type
        // chosen at position 2.
        assertEquals(80, kept.getInt("markerpen_width", -1));
        assertEquals(0xff336699, kept.getInt("markerpen_color", -1));
    }

    /** A text box typed on the page, sized, coloured and shadowed, lands as text and opens again for editing. */
    @Test
    public void textBoxStyledAndEditedAgain() throws Exception {
        open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip"));
        tap(R.id.imageView_font);
        View board = fragment.getView().findViewById(R.id.drawView);
        touch(board, MotionEvent.ACTION_DOWN, 100, 100);
        touch(board, MotionEvent.ACTION_UP, 100, 100);
        idle();
        View editor = fragment.getView().findViewById(R.id.textEditor);
        // A single tap on the board with the font tool opens the text editor at that point.
        assertEquals(View.VISIBLE, editor.getVisibility());
        ((EditText) editor.findViewById(R.id.editText)).setText("Hello");
        ((SeekBar) editor.findViewById(R.id.textsize_control)).setProgress(100);
        editor.findViewById(R.id.popup_color_red).performClick();
        editor.findViewById(R.id.textshadow_control).performClick();
        idle();
        // A device draws the editor before the text is committed, which puts its colour in the paint.
        editor.draw(frame);
        // Changing to the pencil tool commits the open text box to the page as a TextElement.
        tap(R.id.imageView_pencil);
        TextElement text = (TextElement) fragment.currentPage.getDrawItems(TextElement.class).get(0);
        JSONObject json = new JSONObject();
        // Passing null for the last two arguments is enough here, because only the returned style
        // and bounds fields are checked.
        text.writeJson(json, null, null);
        assertEquals("Hello", json.getString("text"));
        // Slider progress 100 is expected to give the largest text size, taken from the
        // texteditor_max_textsize dimension.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.texteditor_max_textsize), json.getInt("text-size"));
        assertEquals(activity.getResources().getColor(R.color.pen_color_red), json.getInt("text-color"));
        assertTrue(json.getDouble("text-shadow-radius") > 0);
        // The word stays on one line.
        assertTrue(json.getInt("height") < json.getInt("width"));

        tap(R.id.imageView_font);
        float scale = fragment.currentPage.getNotebookScale();
        // The box is rebuilt from the saved left, top, width and height in page units, then scaled
        // and mapped the same way onScreen() does.
        RectF box = new RectF(json.getInt("left") * scale, json.getInt("top") * scale,
                (json.getInt("left") + json.getInt("width")) * scale, (json.getInt("top") + json.getInt("height")) * scale);
        MatrixManager.getInstance().getMatrix().mapRect(box);
        // The first tap selects the text, a tap on the selection opens it.
        for (int id : new int[] {R.id.drawViewGroup, R.id.selectView}) {
            // Each tap goes to a different view: first the board group, which selects the text,
            // then the selection overlay, which opens it.
            View target = fragment.getView().findViewById(id);
            touch(target, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY());
            touch(target, MotionEvent.ACTION_UP, box.centerX(), box.centerY());
            idle();
        }
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals("Hello", ((EditText) editor.findViewById(R.id.editText)).getText().toString());
    }

    /** Next on the last page adds a blank page; previous goes back to the drawn one. */
    @Test
    public void nextAddsPageAndPreviousReturns() throws Exception {
        open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip"));
        drawStroke();
        TextView indicator = (TextView) fragment.getView().findViewById(R.id.page_indicator);
        // On the last page, next adds a new page rather than moving to an existing one; the
        // indicator shows current/total.
        fragment.getView().findViewById(R.id.next_page).performClick();
        for (int i = 0; i < 500 && !"2/2".equals(indicator.getText().toString()); i++) {
            idle();
        }
        assertEquals("2/2", indicator.getText().toString());
        // The new page starts blank, so the stroke stays on page 1.
        assertEquals(0, fragment.currentPage.getDrawItems(InkStroke.class).size());
        fragment.getView().findViewById(R.id.pre_page).performClick();
        for (int i = 0; i < 500 && !"1/2".equals(indicator.getText().toString()); i++) {
            idle();
        }
        assertEquals(1, fragment.currentPage.getDrawItems(InkStroke.class).size());
        // Previous is disabled on the first page.
        assertFalse(fragment.getView().findViewById(R.id.pre_page).isEnabled());
    }

    private TextView twoPagesAndPopup() throws Exception {
        open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip"));
        // Marks page 1 before page 2 exists, so exactly one page is marked; the mark filter test
        // relies on this.
        fragment.getView().findViewById(R.id.add_bookmark).performClick();
        TextView indicator = (TextView) fragment.getView().findViewById(R.id.page_indicator);
        fragment.getView().findViewById(R.id.next_page).performClick();
        for (int i = 0; i < 500 && !"2/2".equals(indicator.getText().toString()); i++) {
            idle();
        }
        // A click on the page indicator opens the page popup, whose view is the fragment's
        // managePageView.
        indicator.performClick();
        idle();
        return indicator;
    }

    /** The page popup's thumbnails jump to a page, and its filter shows the marked pages only. */
    @Test
    public void pagePopupJumpsAndShowsMarked() throws Exception {
        TextView indicator = twoPagesAndPopup();
        assertEquals(2, fragment.pageAdapter.getCount());
        AdapterView<?> thumbnails = (AdapterView<?>) fragment.managePageView.findViewById(R.id.manage_page_list);
        // Position 0 in the thumbnail list is page 1, so picking it moves the indicator from 2/2
        // to 1/2.
        thumbnails.performItemClick(null, 0, fragment.pageAdapter.getItemId(0));
        for (int i = 0; i < 500 && !"1/2".equals(indicator.getText().toString()); i++) {
            idle();
        }
        assertEquals("1/2", indicator.getText().toString());
        fragment.managePageView.findViewById(R.id.manage_mark_sort).performClick();
        // With the mark filter on, only the bookmarked page 1 is left in the adapter.
        assertEquals(1, fragment.pageAdapter.getCount());
    }

    /** In the page popup's edit mode a page is deleted after asking, and a page dragged elsewhere moves there. */
    @Test
    public void pagePopupDeletesAndMovesPages() throws Exception {
        twoPagesAndPopup();
        // Still on the last page, so next adds a third page.
        fragment.getView().findViewById(R.id.next_page).performClick();
        idle();
        assertEquals(3, fragment.getPageCount());
        fragment.managePageView.findViewById(R.id.manage_edit).performClick();
        ViewGroup grid = (ViewGroup) fragment.managePageView.findViewById(R.id.manage_grid);
        // Builds a fresh item view for position 2, the third page, and clicks its delete button;
        // the item does not need to be attached to the grid for its listener to run.
        View item = fragment.pageAdapter.getView(2, null, grid);
        item.findViewById(R.id.page_delete).performClick();
        idle();
        AlertDialog ask = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DeleteDialogFragment")).getDialog();
        // Deleting only happens after the positive answer, and it may complete later, so the loop
        // waits for the count to drop.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 500 && fragment.getPageCount() == 3; i++) {
            idle();
        }
        assertEquals(2, fragment.getPageCount());

        // Page 0 is the bookmarked one, kept as a reference to check where it ends up after the
        // drag.
        Page marked = fragment.noteEngine.getPage(0);
        View first = grid.getChildAt(0);
        View second = grid.getChildAt(1);
        // Coordinates are the first child's centre relative to the grid, which is the space the
        // grid's touch events use.
        touch(grid, MotionEvent.ACTION_DOWN, first.getLeft() + first.getWidth() / 2, first.getTop() + first.getHeight() / 2);
        // Holds the press for 30 idles, 600 ms of looper time, longer than the platform's default
        // 500 ms long-press timeout, before moving.
        for (int i = 0; i < 30; i++) {
            idle();
        }
        touch(grid, MotionEvent.ACTION_MOVE, second.getLeft() + second.getWidth() / 2, second.getTop() + second.getHeight() / 2);
        // The finger stays down until the marked page reaches index 1, and only then lifts.
        for (int i = 0; i < 500 && fragment.noteEngine.getPage(1) != marked; i++) {
            idle();
        }
        touch(grid, MotionEvent.ACTION_UP, second.getLeft() + second.getWidth() / 2, second.getTop() + second.getHeight() / 2);
        assertEquals(marked, fragment.noteEngine.getPage(1));
    }

    /** The toolbar shows one popup at a time, and back closes it. */
    @Test
    public void toolbarShowsOnePopupAtATime() throws Exception {
        open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip"));
        tap(R.id.imageView_photo);
        // findShowingPopup() returns the showing popup's index: 3 for the photo tool, 6 for the
        // paper tool.
        assertEquals(3, fragment.popupManager.findShowingPopup());
        tap(R.id.imageView_background);
        assertEquals(6, fragment.popupManager.findShowingPopup());
        // Opening the paper popup hides the photo popup.
        assertFalse(fragment.popupManager.getPopup(3).isShowing());
        // Back closes the popup and stays in the editor.
        activity.onBackPressed();
        idle();
        assertFalse(fragment.popupManager.getPopup(6).isShowing());
        assertFalse(activity.isFinishing());
    }

    /** The eraser popup's clear takes every stroke off the page. */
    @Test
    public void eraserClearsPage() throws Exception {
        open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip"));
        drawStroke();
        tap(R.id.imageView_erase);
        // Popup index 2 belongs to the eraser tool; its clear button empties the page in one step.
        fragment.popupManager.getPopup(2).getContentView().findViewById(R.id.eraser_clear).performClick();
        idle();
        assertEquals(0, fragment.currentPage.getDrawItems(InkStroke.class).size());
    }

    /** Back with a stroke drawn asks to save; discard leaves without a note. */
    @Test
    public void backAsksAndDiscardLeaves() throws Exception {
        open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip"));
        drawStroke();
        activity.onBackPressed();
        idle();
        // A drawn stroke marks the note modified, so back shows the save question rather than
        // leaving right away.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.a_title_save_note), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // The new note was named "Trip" by the intent, so no row with that title means nothing was
        // saved.
        Cursor note = activity.getContentResolver().query(NotesTable.notesUri, new String[] {"_id"},
                "title = ?", new String[] {"Trip"}, null);
        assertEquals(0, note.getCount());
        note.close();
    }

    /** Back with a stroke drawn, answered with save, saves the note and leaves. */
    @Test
    public void backAsksAndSaveSaves() throws Exception {
        open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip"));
        drawStroke();
        activity.onBackPressed();
        idle();
        // The positive button saves; saving runs off the main thread, so finishing is polled for
        // up to 200 rounds.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            idle();
        }
        assertTrue(activity.isFinishing());
        assertSavedWithOnePage();
    }

    /** The eraser drawn across a stroke lays an eraser stroke over it on the page. */
    @Test
    public void eraserRubsOutStroke() throws Exception {
        open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip"));
        drawStroke();
        tap(R.id.imageView_erase);
        // The eraser popup is hidden so the following stroke reaches the board and not the popup.
        fragment.popupManager.hideActivePopup();
        // Follows the same path as the first stroke, so the eraser stroke lies right over it.
        drawStroke();
        idle();
        assertEquals(1, fragment.currentPage.getDrawItems(EraserElement.class).size());
    }

    /** A paper picked in the paper popup becomes the page's shading. */
    @Test
    public void paperPopupChangesPaper() throws Exception {
        open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip"));
        tap(R.id.imageView_background);
        AdapterView<?> papers = (AdapterView<?>) fragment.popupManager.getPopup(6).getContentView()
                .findViewById(R.id.pick_shading_field);
        // Position 3 in the paper list corresponds to ShadingManager's code for index 3.
        papers.performItemClick(null, 3, papers.getAdapter().getItemId(3));
        idle();
        assertEquals(ShadingManager.getShadingCode(3), fragment.currentPage.getShading().getBackgroundId());
    }

    /** Draw a stroke and save: the note and its page are in the list, and the editor goes home. */
    @Test
    public void drawAndSave() throws Exception {
        open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip")
                .putExtra("arg_cover", 0).putExtra("arg_shading", 0));
        drawStroke();
        assertEquals(1, fragment.currentPage.getDrawItems(InkStroke.class).size());
        fragment.handleOptionsItem(R.id.action_ok);
        Intent home = null;
        // getNextStartedActivity() removes the intent it returns, so the loop stops at the first
        // started activity and keeps it.
        for (int i = 0; i < 200 && (home = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            idle();
        }
        assertNotNull(home);
        assertEquals("com.pelrofen.note.SHOW_MAINSCREEN", home.getAction());
        assertSavedWithOnePage();
    }

    /** Home saves the drawn note and leaves the editor. */
    @Test
    public void homeSavesAndLeaves() throws Exception {
        open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip"));
        drawStroke();
        // The action bar's home item goes through the same handler as the menu items.
        fragment.handleOptionsItem(android.R.id.home);
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            idle();
        }
        assertTrue(activity.isFinishing());
        assertSavedWithOnePage();
    }

    private void assertSavedWithOnePage() {
        // Looks up the note by the "Trip" title and requires exactly one row, so a save done twice
        // fails here too.
        Cursor note = activity.getContentResolver().query(NotesTable.notesUri, new String[] {"_id"},
                "title = ?", new String[] {"Trip"}, null);
        assertEquals(1, note.getCount());
        note.moveToFirst();
        // The note's _id is passed as a string argument to find its pages.
        Cursor pages = activity.getContentResolver().query(PagesTable.pagesUri, new String[] {"_id"},
                "note_id = ?", new String[] {note.getString(0)}, null);
        assertEquals(1, pages.getCount());
        note.close();
        pages.close();
    }

    /** Record, pause, continue and stop; the view mode then plays the page's recording. */
    @Test
    public void recordsThenPlaysInViewMode() throws Exception {
        final List<DataSource> played = new ArrayList<DataSource>();
        // Every data source a MediaPlayer is given is recorded here, and each reports a 3000 ms
        // duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip"));
        tap(R.id.imageView_voice);
        View panel = fragment.popupManager.getPopup(5).getContentView();
        panel.findViewById(R.id.tool_record_start).performClick();
        assertTrue(fragment.voiceRecorder.isRecording());
        // While recording, the play button pauses; pressed again, it resumes.
        panel.findViewById(R.id.tool_record_play).performClick();
        assertTrue(fragment.voiceRecorder.isPaused());
        panel.findViewById(R.id.tool_record_play).performClick();
        assertTrue(fragment.voiceRecorder.isRecording());
        // Start pressed a second time stops the recording, which brings up the delete button.
        panel.findViewById(R.id.tool_record_start).performClick();
        assertFalse(fragment.voiceRecorder.isRecording() || fragment.voiceRecorder.isPaused());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.tool_delete_record).getVisibility());
        // Only the file name is kept, because the viewer plays the recording from the note's
        // resource directory.
        String recording = new File(fragment.voicePath).getName();

        activity.findViewById(R.id.imageView_chagemode).performClick();
        ViewNoteFragment viewer = null;
        // The viewer fragment and its view arrive after the mode switch, so both are polled.
        for (int i = 0; i < 200 && (viewer == null || viewer.getView() == null); i++) {
            idle();
            viewer = (ViewNoteFragment) activity.getSupportFragmentManager().findFragmentByTag("ViewNoteFragment");
        }
        FixedViewPager pager = (FixedViewPager) viewer.getView().findViewById(R.id.list_viewpager);
        View page = null;
        // The pager builds its page view asynchronously, so this waits until the current item has
        // one.
        for (int i = 0; i < 200 && (page = (View) pager.getObjectAt(pager.getCurrentItem())) == null; i++) {
            idle();
        }
        page.findViewById(R.id.view_record).performClick();
        assertEquals(1, played.size());
        // The recording is expected to play from the note's resource directory joined with the
        // recorded file's name.
        assertEquals(DataSource.toDataSource(NoteFileStore.getResourceDir(viewer.notePath) + '/' + recording),
                played.get(0));
        // A second tap stops it, which ends its progress task (AsyncTask's shared serial queue).
        page.findViewById(R.id.view_record).performClick();
    }

    /** A recording stops at the one-hour limit, and delete drops it from the page after asking. */
    @Test
    public void recordingStopsAtLimitAndDeletes() throws Exception {
        open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip"));
        tap(R.id.imageView_voice);
        ViewGroup panel = (ViewGroup) fragment.popupManager.getPopup(5).getContentView();
        panel.findViewById(R.id.tool_record_start).performClick();
        File recording = new File(fragment.voicePath);
        // 3600000 ms is 60 minutes times 60 seconds times 1000, the one-hour limit, fed straight
        // to the timer callback and not waited for.
        new RecordTimerCallback(fragment, panel).onRecordProgress(3600000);
        assertFalse(fragment.voiceRecorder.isRecording());
        assertEquals(activity.getString(R.string.a_msg_record_too_long), ShadowToast.getTextOfLatestToast());
        // The recording file appears only after the stop, so this waits for it.
        for (int i = 0; i < 500 && !recording.exists(); i++) {
            idle();
        }
        assertTrue(recording.exists());

        panel.findViewById(R.id.tool_delete_record).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The delete removes the file, the page's attachment and the delete button together.
        assertFalse(recording.exists());
        assertEquals(null, fragment.currentPage.getTextAttachment());
        assertEquals(View.GONE, panel.findViewById(R.id.tool_delete_record).getVisibility());
    }

    /** An edit left unsaved when the app stopped comes back through the main screen's offer. */
    @Test
    public void restoresUnsavedEditFromMainScreen() throws Exception {
        ActivityController<NoteActivity> editor = open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip"));
        drawStroke();
        idle();
        // Stopping the activity leaves the edit unsaved as a note and keeps it for restoring.
        editor.pause().saveInstanceState(new Bundle()).stop();
        Field field = EditNoteFragment.class.getDeclaredField("loadThread");
        field.setAccessible(true);
        final CountDownLatch saved = new CountDownLatch(1);
        // The load thread runs its messages in order, so this countdown runs only after any work
        // queued before it, such as whatever the stop put there.
        new Handler(((HandlerThread) field.get(null)).getLooper()).post(saved::countDown);
        assertTrue(saved.await(10, TimeUnit.SECONDS));

        // The main screen finds the kept edit when it starts up and offers to restore it in a
        // dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.a_msg_restore_note), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Accepting starts the editor with an intent that open() uses as it is, and the restored
        // stroke may load after the page does.
        open(shadowOf(main).getNextStartedActivity());
        for (int i = 0; i < 500 && fragment.currentPage.getDrawItems(InkStroke.class).isEmpty(); i++) {
            idle();
        }
        assertEquals(1, fragment.currentPage.getDrawItems(InkStroke.class).size());
    }

    /** A crash while editing keeps the edit for the restore offer, then reaches the previous handler. */
    @Test
    public void crashKeepsEditState() throws Exception {
        open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip"));
        drawStroke();
        idle();
        final List<Throwable> passedOn = new ArrayList<Throwable>();
        // The static previous handler is replaced by a collector, so the crash is recorded rather
        // than ending the test run.
        EditNoteFragment.defaultExceptionHandler = (thread, ex) -> passedOn.add(ex);
        RuntimeException crash = new RuntimeException("crash");
        // Calls the process default handler that the editor installed, on the main thread, with an
        // exception that was created but never thrown.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(crash, passedOn.get(0));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Uses real sleeps, not looper idling, since the saved flag is written outside the main
        // looper's tasks.
        for (int i = 0; i < 500 && !preferences.getBoolean("note_saved", false); i++) {
            Thread.sleep(20);
        }
        // The saved path has to match the engine's working directory so that the restore offer can
        // find the edit.
        assertEquals(fragment.noteEngine.getDirectory(), preferences.getString("saved_path", null));
    }

    private Intent fromScanner(File picture, float minVersion) {
        // The ink file path is the picture path plus ".json"; the supported range runs from the
        // given minimum up to 2.
        return new Intent("com.pelrofen.note.FROM_SCANNER").putExtra("bitmap_path", picture.getPath())
                .putExtra("file_path", picture.getPath() + ".json").putExtra("bitmap_rotation", 0)
                .putExtra("ink_min_version", minVersion).putExtra("ink_max_version", 2f);
    }

    /** A scanner hand-off is annotated and saved back with RESULT_OK; its strokes come back next time. */
    @Test
    public void scannerAnnotationSavedBack() throws Exception {
        File picture = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "scan.jpg"));
        // A minimum of 1 is accepted, so the editor opens on the scanned picture.
        open(fromScanner(picture, 1f));
        drawStroke();
        idle();
        fragment.handleOptionsItem(R.id.action_ok);
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Saving writes the strokes to the ink file next to the picture and returns RESULT_OK to
        // the caller.
        assertTrue(new File(picture.getPath() + ".json").exists());

        // The same hand-off a second time loads the ink file, so the stroke comes back.
        open(fromScanner(picture, 1f));
        for (int i = 0; i < 500 && fragment.currentPage.getDrawItems(InkStroke.class).isEmpty(); i++) {
            idle();
        }
        assertEquals(1, fragment.currentPage.getDrawItems(InkStroke.class).size());
    }

    /** A scanner file of a version outside the supported range asks for an update, and cancel ends. */
    @Test
    public void scannerVersionRefused() throws Exception {
        File picture = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "scan.jpg"));
        // Built without open(), since no editor page loads when the version is refused; a minimum
        // of 1.5 gives the update question.
        activity = Robolectric.buildActivity(NoteActivity.class, fromScanner(picture, 1.5f)).setup().get();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.a_msg_need_update_to_support_scanner),
                shadowOf(update).getMessage().toString());
        // Cancel ends the activity once the looper has run.
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    /** Text shared into the app lands on the first page of a new note. */
    @Test
    public void sharedTextLandsOnFirstPage() throws Exception {
        // Plain text sent to the app opens a new note and places the text as a text element on its
        // first page.
        open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Buy milk"));
        for (int i = 0; i < 500 && fragment.currentPage.getDrawItems(TextElement.class).isEmpty(); i++) {
            idle();
        }
        assertEquals(1, fragment.currentPage.getDrawItems(TextElement.class).size());
    }

    /** An image shared into the app lands on the first page of a new note. */
    @Test
    public void sharedImageLandsOnFirstPage() throws Exception {
        File picture = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg"));
        // An image stream sent to the app is placed as a picture, and placedPicture() requires
        // exactly one.
        open(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)));
        placedPicture();
    }

    /** The widget's new-page memo opens a memo note in the editor; a second memo is refused. */
    @Test
    public void widgetMemoOpensMemoNote() throws Exception {
        // Memo type 800 creates a new-page memo titled with a_memo_title and marks it modified
        // straight away.
        open(new Intent("com.pelrofen.note.MEMO").putExtra("memo_type", 800));
        assertEquals(activity.getString(R.string.a_memo_title), fragment.noteEngine.getTitle());
        assertTrue(fragment.noteEngine.isModified());
        // While the first memo is open, memoOpened is set, so a second memo of any type is refused
        // with a toast and finishes.
        NoteActivity second = Robolectric.buildActivity(NoteActivity.class,
                new Intent("com.pelrofen.note.MEMO").putExtra("memo_type", 801)).setup().get();
        assertEquals(activity.getString(R.string.a_msg_memo_opened), ShadowToast.getTextOfLatestToast());
        assertTrue(second.isFinishing());
    }

    /** On a phone, taking the S Pen out opens the writing line with its toolbar button; putting it back closes it. */
    @Test
    public void penDetachOpensWritingLine() throws Exception {
        open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip"));
        View button = fragment.getView().findViewById(R.id.toolbarButton);
        // The listener is created directly and called with true for detached and false for put
        // back.
        SPenDetachListener pen = new SPenDetachListener(fragment);
        pen.onSPenDetached(true);
        assertEquals(View.VISIBLE, button.getVisibility());
        pen.onSPenDetached(false);
        assertEquals(View.GONE, button.getVisibility());
    }

    /** On a tablet, taking the S Pen out opens line writing, which writes on the page; putting it back closes it. */
    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletLineWritingFollowsPen() throws Exception {
        open(new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip"));
        View board = activity.findViewById(R.id.lineDrawBoard);
        SPenDetachListener pen = new SPenDetachListener(fragment);
        pen.onSPenDetached(true);
        View line = board.findViewById(R.id.lineDrawView);
        // The line board lays out and draws only over these rounds, since Robolectric draws no
        // frames by itself.
        for (int i = 0; i < 30; i++) {
            idle();
            line.draw(frame);
        }
        assertEquals(View.VISIBLE, board.getVisibility());
        // The stroke is drawn across the middle of the line view, from x-30 to x+30 in 12 px steps
        // and from y 40 to 65.
        touch(line, MotionEvent.ACTION_DOWN, line.getWidth() / 2 - 30, 40);
        for (int i = 1; i <= 5; i++) {
            touch(line, MotionEvent.ACTION_MOVE, line.getWidth() / 2 - 30 + 12 * i, 40 + 5 * i);
        }
        touch(line, MotionEvent.ACTION_UP, line.getWidth() / 2 + 30, 65);
        for (int i = 0; i < 500 && fragment.currentPage.getDrawItems(InkStroke.class).isEmpty(); i++) {
            idle();
            line.draw(frame);
        }
        assertEquals(1, fragment.currentPage.getDrawItems(InkStroke.class).size());

        // Putting the pen back slides the board out. The test runs that animation to its end
        // itself: looper time here would relayout the board and start a page reload that spins.
        pen.onSPenDetached(false);
        // The first call fixes the animation's start time; the second, one second later, passes
        // its end, so its end handling hides the board.
        Animation out = board.getAnimation();
        Transformation step = new Transformation();
        out.getTransformation(SystemClock.uptimeMillis(), step);
        out.getTransformation(SystemClock.uptimeMillis() + 1000, step);
        assertEquals(View.GONE, board.getVisibility());
    }

    /** A saved memo is reused by the next memo, which adds its page to it. */
    @Test
    public void nextMemoReusesSavedMemo() throws Exception {
        ActivityController<NoteActivity> first = open(new Intent("com.pelrofen.note.MEMO").putExtra("memo_type", 800));
        drawStroke();
        // Saving ends the first memo's editor; its noteId stays readable after that.
        fragment.handleOptionsItem(R.id.action_ok);
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            idle();
        }
        long memo = fragment.noteId;
        // The first activity is destroyed before the second memo opens, so the memo is no longer
        // counted as open.
        first.pause().stop().destroy();
        open(new Intent("com.pelrofen.note.MEMO").putExtra("memo_type", 800));
        assertEquals(memo, fragment.noteId);
        // The reused memo gains a second page, and the editor opens on it at zero-based index 1.
        assertEquals(2, fragment.getPageCount());
        assertEquals(1, fragment.noteEngine.getCurrentPageIndex());
    }

    /** The widget's camera memo opens the camera, and its record memo starts recording. */
    @Test
    public void widgetCameraAndRecordMemos() throws Exception {
        ActivityController<NoteActivity> camera = open(new Intent("com.pelrofen.note.MEMO").putExtra("memo_type", 801));
        // Memo type 801 starts the camera as soon as the editor opens.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
        camera.pause().stop().destroy();

        open(new Intent("com.pelrofen.note.MEMO").putExtra("memo_type", 802));
        // Memo type 802 starts recording on open; finishRecording() stops it before tearDown stops
        // the load thread.
        assertTrue(fragment.voiceRecorder.isRecording());
        fragment.voiceRecorder.finishRecording();
    }
}
