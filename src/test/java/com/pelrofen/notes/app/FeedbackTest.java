/*
 * Sends feedback through the note grid's feedback menu item twice, once with the log attached and
 * once without, and checks the mail intent each time. sendFeedback fills the dialog's form,
 * presses its positive button and polls for the started activity. The logger is set up first, so
 * there is a log to zip.
 */
package com.pelrofen.notes.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.hosecar.trainsimulate.R;
import com.pelrofen.notes.activity.MainActivity;
import com.pelrofen.notes.fragment.NoteGridFragment;

import java.io.File;
import java.time.Duration;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Feedback from the main menu ends in a mail, with the zipped log when asked. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private Intent sendFeedback(MainActivity main, String message, boolean attachLog) throws Exception {
        ((NoteGridFragment) main.getSupportFragmentManager().findFragmentById(R.id.note_grid_fragment))
                .handleMenuItem(new RoboMenuItem(R.id.main_feedback));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The form is the first child of the dialog's view; child 1 is the message field and child
        // 2 the attach-log box, so any change in that layout order breaks this lookup.
        ViewGroup form = (ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText(message);
        ((CheckBox) form.getChildAt(2)).setChecked(attachLog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent mail = null;
        // Up to 500 rounds: idleFor moves the main looper's clock 100 ms ahead, running delayed
        // tasks, and the sleep gives background work time; mail stays null if nothing starts.
        for (int i = 0; i < 500 && (mail = shadowOf(main).getNextStartedActivity()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return mail;
    }

    @Test
    public void feedbackWithAndWithoutLog() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String email = main.getString(R.string.a_note_report_crash_email);
        // The log paths are fixed when their classes load, under the first test's storage, and
        // other tests configure the logger their own way.
        new File(AppPaths.logDir).mkdirs();
        NoteApplication.initLogger();

        Intent withLog = sendFeedback(main, "Pen lags", true);
        assertEquals(Intent.ACTION_SEND, withLog.getAction());
        // EXTRA_EMAIL holds an array, and the address is expected as its first element.
        assertEquals(email, withLog.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(withLog.getStringExtra(Intent.EXTRA_TEXT).startsWith("Pen lags"));
        // EXTRA_STREAM is a Uri to the zip on disk, which must hold exactly one entry.
        Uri zip = withLog.getParcelableExtra(Intent.EXTRA_STREAM);
        try (ZipFile file = new ZipFile(new File(zip.getPath()))) {
            assertEquals(1, file.size());
        }

        Intent withoutLog = sendFeedback(main, "Thanks", false);
        // Without the log, the mail goes out as SENDTO with a mailto Uri instead of SEND.
        assertEquals(Intent.ACTION_SENDTO, withoutLog.getAction());
        assertEquals("mailto:" + email, withoutLog.getDataString());
    }
}
