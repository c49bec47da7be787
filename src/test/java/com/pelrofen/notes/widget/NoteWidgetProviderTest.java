/*
 * Builds one widget from NoteWidgetProvider through Robolectric's widget manager. It clicks each
 * of the five buttons in turn, checking the action and the memo_type extra of the activity each
 * click starts.
 */
package com.pelrofen.notes.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.hosecar.trainsimulate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class NoteWidgetProviderTest {

    /** Each of the widget's five buttons sends its intent. */
    @Test
    public void buttonsSendTheirIntents() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View widget = widgets.getViewFor(widgets.createWidget(NoteWidgetProvider.class, R.layout.widget_layout));
        // The three arrays are parallel by index. -1 is also the default given to getIntExtra, so
        // it stands for an intent with no memo_type. For example, index 3 (add_image) expects MEMO
        // with 801.
        int[] buttons = {R.id.app_icon, R.id.add_notebook, R.id.add_page, R.id.add_image, R.id.add_record};
        String[] actions = {"com.pelrofen.note.SHOW_MAINSCREEN", "com.pelrofen.note.NEW_NOTEBOOK",
                "com.pelrofen.note.MEMO", "com.pelrofen.note.MEMO", "com.pelrofen.note.MEMO"};
        int[] memoTypes = {-1, -1, 800, 801, 802};
        for (int i = 0; i < buttons.length; i++) {
            widget.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // intent from its own click.
            Intent sent = shadowOf(app).getNextStartedActivity();
            assertEquals(actions[i], sent.getAction());
            assertEquals(memoTypes[i], sent.getIntExtra("memo_type", -1));
        }
    }
}
