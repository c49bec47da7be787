package com.pelrofen.notes.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.FixedViewPager;
import android.widget.TextView;

import com.hosecar.trainsimulate.R;
import com.pelrofen.notes.activity.MainActivity;
import com.pelrofen.notes.activity.NoteActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The view screen, opened from the note list on the guide note. */
@RunWith(RobolectricTestRunner.class)
public class ViewNoteFragmentTest {
    private NoteActivity activity;
    private ViewNoteFragment fragment;
    private FixedViewPager pager;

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
        for (int i = 0; i < 100 && grid.adapter.getCount() == 0; i++) {
            idle();
        }
        new NoteItemClickListener(grid).onItemClick(null, null, 0, grid.adapter.getItemId(0));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals("com.pelrofen.note.VIEW", view.getAction());
        activity = Robolectric.buildActivity(NoteActivity.class, view).setup().get();
        fragment = (ViewNoteFragment) activity.getSupportFragmentManager().findFragmentByTag("ViewNoteFragment");
        pager = (FixedViewPager) fragment.getView().findViewById(R.id.list_viewpager);
        for (int i = 0; i < 100 && (pager.getAdapter() == null || pager.getAdapter().getCount() == 0); i++) {
            idle();
        }
    }

    /** Opening a note shows its page and the page indicator. */
    @Test
    public void opensNoteOnItsFirstPage() throws Exception {
        assertFalse(activity.isFinishing());
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(((TextView) fragment.getView().findViewById(R.id.page_indicator)).getText());
    }
}
