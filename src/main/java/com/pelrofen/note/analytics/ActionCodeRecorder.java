package com.pelrofen.note.analytics;

import android.content.Context;

import com.pelrofen.note.engine.NoteApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The app's usage log: each recorded action code is appended with its time in seconds, both as
 * 4-byte big-endian ints, to a ".log" file in the app's "actions" directory. The update check
 * uploads it gzipped and the log starts again.
 */
public class ActionCodeRecorder {
    private static final ActionCodeRecorder recorder = new ActionCodeRecorder();

    public static void record(int code) {
        Context context = NoteApplication.getAppContext();
        // Without an application context the action is dropped.
        if (context == null) {
            return;
        }
        // Locking on recorder orders appends against zipLogFile, so no record lands between
        // copying and deleting.
        synchronized (recorder) {
            File file = new File(getLogDir(context), "action.log");
            try (OutputStream out = new FileOutputStream(file, true)) {
                // Each record is 8 bytes: the code, then the time in whole seconds.
                out.write(intToBytes(code));
                out.write(intToBytes((int) (System.currentTimeMillis() / 1000L)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static long getLogFileSize(Context context) {
        long size = 0;
        // Counts only the files the filter accepts.
        for (File file : getLogDir(context).listFiles(new LogFileFilter(recorder))) {
            size += file.length();
        }
        return size;
    }

    /**
     * Example: 258 becomes bytes 00 00 01 02.
     */
    public static byte[] intToBytes(int value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * Writes the header and then every log file into one gzip file, clears the logs and returns
     * the gzip's path.
     */
    public static String zipLogFile(Context context, byte[] header) throws IOException {
        // Each upload overwrites the previous gzip.
        File zip = new File(context.getCacheDir(), "userlog.gz");
        synchronized (recorder) {
            File[] logs = getLogDir(context).listFiles(new LogFileFilter(recorder));
            try (OutputStream out = new GZIPOutputStream(new FileOutputStream(zip))) {
                out.write(header);
                byte[] buffer = new byte[4096];
                for (File log : logs) {
                    try (InputStream in = new FileInputStream(log)) {
                        for (int n; (n = in.read(buffer)) > 0;) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            }
            // Logs are deleted only after the gzip is closed; an IOException leaves them for the
            // next upload.
            for (File log : logs) {
                log.delete();
            }
        }
        return zip.getPath();
    }

    private static File getLogDir(Context context) {
        File dir = new File(context.getFilesDir(), "actions");
        dir.mkdirs();
        return dir;
    }
}
