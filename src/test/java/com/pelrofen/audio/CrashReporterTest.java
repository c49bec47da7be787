/*
 * Checks that the installed default uncaught-exception handler is a CrashReporter. Given a crash,
 * it must pass the same throwable on to the handler it wraps, and start a send intent that holds
 * the stack trace text and a non-empty attached file. The wrapped handler is swapped for a
 * recorder during the call, so the crash goes no further. The mail may start after the handler
 * returns, so the test polls for it.
 */
package com.pelrofen.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.pelrofen.notes.app.AppPaths;
import com.pelrofen.notes.app.NoteApplication;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    /** An uncaught exception ends in a crash mail with the report and the log, and goes on. */
    @Test
    public void crashMailsReportAndLog() throws Exception {
        // Storage must report mounted before the logger and the report files are set up.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // The log paths are fixed when their classes load, under the first test's storage, and
        // other tests configure the logger their own way.
        new File(AppPaths.logDir).mkdirs();
        NoteApplication.initLogger();
        // Gives the log at least one line, so the attached file has content.
        CommonUtil.logError("CrashReporterTest", "before the crash");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashReporter);
        final Throwable[] passedOn = new Throwable[1];
        // Kept and restored in the finally block, so other tests see the handler CrashReporter
        // wraps.
        Thread.UncaughtExceptionHandler previous = CrashReporter.defaultHandler;
        CrashReporter.defaultHandler = new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable throwable) {
                passedOn[0] = throwable;
            }
        };
        RuntimeException crash = new RuntimeException("boom");
        try {
            // Called directly instead of thrown, so the test thread keeps running.
            handler.uncaughtException(Thread.currentThread(), crash);
        } finally {
            CrashReporter.defaultHandler = previous;
        }
        // assertSame checks identity: the wrapped handler must get this very throwable.
        assertSame(crash, passedOn[0]);
        Intent mail = null;
        // Up to 500 polls 50 ms apart, about 25 seconds, before the assertion fails.
        for (int i = 0; i < 500 && (mail = shadowOf(app).getNextStartedActivity()) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(mail);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("java.lang.RuntimeException: boom"));
        // The stream extra is a file URI; its path must name a file that holds bytes.
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(zip.getPath()).length() > 0);
    }
}
