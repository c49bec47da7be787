package com.pelrofen.notes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.hosecar.trainsimulate.R;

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
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent confirm(String title) {
        View picker = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PickCoverFragment")).getView();
        ((EditText) picker.findViewById(R.id.title_edit)).setText(title);
        picker.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Confirming a title creates the note in the editor and closes the picker. */
    @Test
    public void createsNoteAndOpensEditor() {
        Intent next = confirm("Trip");
        assertEquals(NoteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.pelrofen.note.NEW", next.getAction());
        assertEquals("Trip", next.getStringExtra("arg_title"));
        assertTrue(activity.isFinishing());
    }

    /** A too long title is refused with its message, and the picker stays. */
    @Test
    public void refusesTooLongTitle() {
        StringBuilder title = new StringBuilder();
        for (int i = 0; i < 257; i++) {
            title.append('a');
        }
        assertNull(confirm(title.toString()));
        assertEquals(activity.getString(R.string.a_msg_title_too_long), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }
}
