/*
 * Drives the demo NoteActivity through its buttons and synthetic touches, then checks the draw
 * items on page 0 of the document. Each test gets a new activity built and set up in setUp, with
 * external storage reported mounted. touch sends single events to drawView. drawStroke picks a
 * tool button and draws one fixed stroke, returning the newest ink stroke. reload presses the
 * first-page button and waits until the thread named ReloadPage is gone. The tests cover the pen
 * buttons' type, colour and width, erasing with undo and redo, the layer list, view mode, saving
 * and reloading, and picking a picture.
 */
package com.pelrofen.note.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.EraserElement;
import com.pelrofen.note.engine.element.InkStroke;
import com.pelrofen.note.engine.element.PictureElement;
import com.pelrofen.note.engine.element.TextElement;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = NoteDemoApplication.class)
public class NoteActivityTest {
    private NoteActivity activity;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup() takes the activity through create, start, resume and visible, so the views have
        // sizes before any test touches them.
        ActivityController<NoteActivity> controller = Robolectric.buildActivity(NoteActivity.class).setup();
        activity = controller.get();
    }

    /** The demo's start: saves a picture of its first screen under target/. */
    @Test
    public void startsAndSavesScreen() throws Exception {
        assertFalse(activity.isFinishing());
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size. createBitmap rejects a width or height of 0, so
        // this depends on the layout done by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        try (FileOutputStream out = new FileOutputStream(new File("target/engine-demo.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(activity.drawView);
    }

    private void touch(int action, float x, float y) {
        // Each event has down time 0, the current event time and no meta state. It is recycled
        // once drawView has handled it.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.drawView.dispatchTouchEvent(event);
        event.recycle();
    }

    private InkStroke drawStroke(int buttonId) {
        // The click picks the tool before any touch arrives.
        activity.findViewById(buttonId).performClick();
        // Seven events: down at (50,60), five moves each 20 right and 10 down ending at (150,110),
        // then up at that same point.
        touch(MotionEvent.ACTION_DOWN, 50, 60);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, 50 + 20 * i, 60 + 10 * i);
        }
        touch(MotionEvent.ACTION_UP, 150, 110);
        List<DrawElement> strokes = activity.document.getPage(0).getDrawItems(InkStroke.class);
        // The newest ink stroke is the last one in the page's list.
        return (InkStroke) strokes.get(strokes.size() - 1);
    }

    @Test
    public void eachPenButtonDrawsWithItsPen() {
        // Each row holds a button id, the pen type expected, the colour, and the stroke width
        // within 0.01.
        int[][] pens = {
                {ResourceIds.blackPenLargeButton, 5, Color.BLACK, 15},
                {ResourceIds.blackPenMediumButton, 5, Color.BLACK, 12},
                {ResourceIds.blackPenSmallButton, 1, Color.BLACK, 12},
                {ResourceIds.redPenButton, 3, Color.RED, 15},
                {ResourceIds.penSettingButton, 4, Color.BLUE, 20}};
        for (int[] pen : pens) {
            InkStroke stroke = drawStroke(pen[0]);
            assertEquals(pen[1], stroke.getPenType());
            assertEquals(pen[2], stroke.getColor());
            assertEquals(pen[3], stroke.getStrokeWidth(), 0.01f);
            assertTrue(stroke.getPoints().size() >= 2);
        }
        // Nothing is cleared between rows, so the five strokes build up on the same page.
        assertEquals(5, activity.document.getPage(0).getDrawItems(InkStroke.class).size());
    }

    private int count(Class<?> type) {
        return activity.document.getPage(0).getDrawItems(type).size();
    }

    @Test
    public void eraserUndoRedoAndLayers() {
        drawStroke(ResourceIds.redPenButton);
        // The eraser's stroke comes back from the InkStroke list, so it counts as ink in the
        // checks below.
        InkStroke eraser = drawStroke(ResourceIds.eraseButton);
        assertTrue(eraser instanceof EraserElement);
        assertEquals(2, eraser.getPenType());

        View undo = activity.findViewById(ResourceIds.undoButton);
        View redo = activity.findViewById(ResourceIds.redoButton);
        // After two strokes there is history to undo and nothing yet to redo.
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        // Two undos remove the eraser stroke and then the red one. The history is then empty, so
        // undo turns off and redo turns on.
        undo.performClick();
        undo.performClick();
        assertEquals(0, count(InkStroke.class));
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        redo.performClick();
        // One redo restores only the red stroke.
        assertEquals(1, count(InkStroke.class));

        // The layer list takes the strokes off the page; undo puts them back.
        InkStroke blue = drawStroke(ResourceIds.penSettingButton);
        // The layer list takes every stroke off the page: red plus blue gives 0. A single undo
        // brings both back, 2 in all.
        activity.findViewById(ResourceIds.layerListButton).performClick();
        assertEquals(0, count(InkStroke.class));
        undo.performClick();
        assertTrue(activity.document.getPage(0).getDrawItems(InkStroke.class).contains(blue));
        assertEquals(2, count(InkStroke.class));
    }

    @Test
    public void viewModeTakesNoInk() {
        // In view mode the down, move and up sequence adds no stroke. editModeView switches back
        // to drawing.
        activity.findViewById(ResourceIds.viewModeButton).performClick();
        touch(MotionEvent.ACTION_DOWN, 50, 60);
        touch(MotionEvent.ACTION_MOVE, 120, 90);
        touch(MotionEvent.ACTION_UP, 150, 110);
        assertEquals(0, count(InkStroke.class));
        activity.findViewById(ResourceIds.editModeView).performClick();
        drawStroke(ResourceIds.blackPenSmallButton);
        assertEquals(1, count(InkStroke.class));
    }

    @Test
    public void saveAndReloadFromDisk() {
        activity.findViewById(ResourceIds.editButton).performClick();
        EditText input = activity.findViewById(ResourceIds.edit_text);
        input.setText("Bars note");
        // Lets the main looper run for 20 ms, so posted text handling happens before the drawing
        // starts.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        drawStroke(ResourceIds.blackPenLargeButton);
        drawStroke(ResourceIds.redPenButton);
        // Saves the note with its two strokes. The red stroke drawn next is not saved, so the
        // reload shows 2 strokes, the second one red.
        activity.findViewById(ResourceIds.noteButton).performClick();
        drawStroke(ResourceIds.redPenButton);

        reload();
        List<DrawElement> strokes = activity.document.getPage(0).getDrawItems(InkStroke.class);
        assertEquals(2, strokes.size());
        assertEquals(Color.RED, ((InkStroke) strokes.get(1)).getColor());
        // A reloaded note starts with no history to undo.
        assertFalse(activity.drawView.getHistoryManager().canUndo());
        // The saved text is back in the page's own root box, the page's only text element.
        assertTextOnRootBox("Bars note");
        activity.findViewById(ResourceIds.editButton).performClick();
        assertEquals("Bars note", input.getText().toString());
        drawStroke(ResourceIds.blackPenSmallButton);
        // Two reloaded strokes plus the new one make 3. The next save and reload must keep all
        // three and the text.
        assertEquals(3, count(InkStroke.class));

        activity.findViewById(ResourceIds.noteButton).performClick();
        reload();
        assertTextOnRootBox("Bars note");
        assertEquals(3, count(InkStroke.class));
    }

    private void reload() {
        activity.findViewById(ResourceIds.firstPageButton).performClick();
        // The reload waits on its own thread for the view's next frame.
        Canvas frame = new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 500 && reloading(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            activity.drawView.draw(frame);
        }
        assertFalse(reloading());
    }

    private void assertTextOnRootBox(String text) {
        List<DrawElement> texts = activity.document.getPage(0).getDrawItems(TextElement.class);
        assertEquals(1, texts.size());
        // reload() on drawView returns the root box, which must be the very text element on the
        // page.
        assertSame(activity.drawView.reload(), texts.get(0));
        assertEquals(text, ((TextElement) texts.get(0)).getText2().toString());
    }

    @Test
    public void pickedJpegIsPlacedAndOtherFilesRefused() throws Exception {
        // The click starts a pick activity for a result with request code 1. The results below are
        // fed back through that request.
        activity.findViewById(ResourceIds.editStateButton).performClick();
        ShadowActivity.IntentForResult request = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(1, request.requestCode);

        File png = picture("shot.png", Bitmap.CompressFormat.PNG);
        // The PNG result adds no picture, while the JPEG one adds exactly one and leaves it
        // selected.
        Shadows.shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(0, count(PictureElement.class));

        File jpeg = picture("photo.jpg", Bitmap.CompressFormat.JPEG);
        Shadows.shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        assertEquals(1, count(PictureElement.class));
        assertTrue(activity.document.getPage(0).getDrawItems(PictureElement.class).get(0).isSelected());
        // A tap outside the picture leaves the pens drawing.
        touch(MotionEvent.ACTION_DOWN, 10, 290);
        touch(MotionEvent.ACTION_UP, 10, 290);
        // After the tap the red pen still adds a stroke, making 1.
        drawStroke(ResourceIds.redPenButton);
        assertEquals(1, count(InkStroke.class));
    }

    private static boolean reloading() {
        // Looks for the thread by name among all live threads.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ReloadPage")) {
                return true;
            }
        }
        return false;
    }

    private File picture(String name, Bitmap.CompressFormat format) throws Exception {
        // An 80 by 60 green bitmap is compressed at quality 90 in the given format into the
        // activity's cache directory.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file;
    }
}
