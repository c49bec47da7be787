/*
 * Appends one timestamped line per message, with its level letter and tag, to note.log under
 * LogConfig's directory, followed by any stack trace. write, pause and resume share the class
 * lock, so lines never interleave and a pause takes effect between lines.
 */
package com.pelrofen.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/**
 * The file appender: lines go to "note.log" in the configured directory. While paused, for
 * example while the log is being copied, lines are dropped.
 */
public class FileLogger {
    private static final String[] LEVELS = {"D", "I", "W", "E"};
    private static boolean paused;

    public static void configure(Properties props) {
        LogConfig.configure(props);
    }

    public static String getLogFilePath() {
        return new File(LogConfig.fileDir, "note.log").getPath();
    }

    public static synchronized void pause() {
        paused = true;
    }

    public static synchronized void resume() {
        paused = false;
    }

    static synchronized void write(int level, String tag, String msg, Throwable tr) {
        if (paused) {
            return;
        }
        File file = new File(getLogFilePath());
        // Creates the directory on the first write; the file is opened in append mode and closed
        // after each message.
        file.getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            out.println(time + " " + LEVELS[level] + "/" + tag + ": " + msg);
            if (tr != null) {
                tr.printStackTrace(out);
            }
        } catch (IOException e) {
            // A failed write is reported to logcat, and the message is lost.
            Log.w("FileLogger", "can't write " + file, e);
        }
    }
}
