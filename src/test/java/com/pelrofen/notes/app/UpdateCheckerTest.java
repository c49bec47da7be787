/*
 * Runs UpdateChecker.checkUpdate against an UpdateServer that reports a given latest version, with
 * HttpConnectionFactory pointed at it through a system property. The tests read what the server
 * received, both the uploaded usage log and the request parameters. They then check the static
 * NoteApplication.hasUpdate flag, the firstRun preference, and the offer dialog shown when
 * MainActivity starts.
 */
package com.pelrofen.notes.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.pelrofen.net.HttpConnectionFactory;
import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.notes.activity.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import updateserver.UpdateServer;

/** The update check against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private Application app;
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // The application's own check runs on its start; it ends before these begin.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("chatServer")) {
                // Each join waits at most 20 seconds.
                thread.join(20000);
            }
        }
        // hasUpdate is static; clearing it after the start-up check has ended means only checks
        // made by the test can set it.
        NoteApplication.hasUpdate = false;
    }

    @After
    public void tearDown() {
        System.clearProperty(HttpConnectionFactory.SERVER_PROPERTY);
        // server stays null if a test fails before check runs.
        if (server != null) {
            server.stop();
        }
    }

    private void check(String latest) throws Exception {
        server = new UpdateServer(latest, "https://updates.example/notes.apk", "Faster pens");
        System.setProperty(HttpConnectionFactory.SERVER_PROPERTY, server.address());
        // The assertions follow with no wait, so the tests rely on checkUpdate finishing its
        // request before it returns.
        UpdateChecker.checkUpdate(app);
    }

    /**
     * A newer version on the server is offered on the main screen, and its button opens it; the
     * usage codes recorded so far go up with the check.
     */
    @Test
    public void newerVersionIsOffered() throws Exception {
        ActionCodeRecorder.record(1001);
        check("2.0");
        // lastLog holds gzip-compressed ints: 103 and one more int come first, then pairs whose
        // first int is a recorded code; the loop stops at 1001 or when nothing is left.
        DataInputStream log = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(server.lastLog)));
        assertEquals(103, log.readInt());
        log.readInt();
        boolean sent = false;
        while (log.available() > 0 && !sent) {
            sent = log.readInt() == 1001;
            log.readInt();
        }
        assertTrue(sent);
        // PV is expected as 1.0, the same version the other test uses as current.
        assertEquals("1.0", server.lastParams.get("PV"));
        assertEquals("init_id", server.lastParams.get("OP"));
        assertTrue(NoteApplication.hasUpdate);
        // The default is true, so this passes only if firstRun was written as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("firstRun", true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the server's notes, a newline, then the latest version.
        assertEquals("Faster pens\n2.0", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("https://updates.example/notes.apk", open.getDataString());
    }

    /** The current version gets no offer; a server that is down changes nothing. */
    @Test
    public void currentVersionOrNoServerOffersNothing() throws Exception {
        check("1.0");
        assertFalse(NoteApplication.hasUpdate);
        // With the server stopped, the second check must leave the flag false without throwing.
        server.stop();
        UpdateChecker.checkUpdate(app);
        assertFalse(NoteApplication.hasUpdate);
        Robolectric.buildActivity(MainActivity.class).setup();
        // No dialog at all shows that neither check left an offer for the main screen.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
