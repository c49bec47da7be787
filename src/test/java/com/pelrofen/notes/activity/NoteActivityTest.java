package com.pelrofen.notes.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.hosecar.trainsimulate.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A new note opens in the editor. */
    @Test
    public void newNoteOpensEditor() throws Exception {
        Intent intent = new Intent("com.pelrofen.note.NEW").putExtra("arg_title", "Trip")
                .putExtra("arg_cover", 0).putExtra("arg_shading", 0);
        NoteActivity activity = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(activity.isFinishing());
        assertNotNull(activity.editNoteFragment);
        assertNotNull(activity.findViewById(R.id.drawViewGroup));
    }
}
