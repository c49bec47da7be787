package com.pelrofen.notes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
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

    /** The app's start: saves a picture of the main screen under target/. */
    @Test
    public void startsAndSavesScreen() throws Exception {
        assertFalse(activity.isFinishing());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/notes-app.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(activity.findViewById(R.id.note_grid_fragment));
    }

    /** New notebook on a phone opens the cover picker in its create mode. */
    @Test
    public void newNotebookOpensCoverPicker() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.main_new));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoverActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("use_mode", 0));
    }
}
