/*
 * Logs a message at one of four levels, and uses the logger's name as the tag when a call gives
 * none. log drops messages below the configured level. It writes to FileLogger when a file
 * directory is set, and otherwise prints to logcat at the matching priority with any throwable's
 * stack trace appended.
 */
package com.pelrofen.log;

import android.util.Log;

/**
 * A named logger. Each call reads the configuration that LogConfig holds at that moment, so a
 * logger taken before any configuration still works and follows a later one.
 */
public class AppLogger {
    /**
     * Ordered from lowest to highest; log compares them with LogConfig.level and uses them as
     * indexes into priorities and level letters.
     */
    static final int DEBUG = 0;
    static final int INFO = 1;
    static final int WARN = 2;
    static final int ERROR = 3;

    private final String name;

    AppLogger(String name) {
        this.name = name;
    }

    public void debug(String tag, String msg) {
        log(DEBUG, tag, msg, null);
    }

    public void info(String tag, String msg) {
        log(INFO, tag, msg, null);
    }

    public void info(String msg) {
        log(INFO, name, msg, null);
    }

    public void warn(String tag, String msg) {
        log(WARN, tag, msg, null);
    }

    public void warn(String msg) {
        log(WARN, name, msg, null);
    }

    public void warn(String tag, String msg, Throwable tr) {
        log(WARN, tag, msg, tr);
    }

    public void error(String tag, String msg) {
        log(ERROR, tag, msg, null);
    }

    public void error(String msg) {
        log(ERROR, name, msg, null);
    }

    public void error(String tag, String msg, Throwable tr) {
        log(ERROR, tag, msg, tr);
    }

    private void log(int level, String tag, String msg, Throwable tr) {
        if (level < LogConfig.level) {
            return;
        }
        if (LogConfig.fileDir != null) {
            FileLogger.write(level, tag, msg, tr);
            return;
        }
        // The level indexes the matching logcat priority: WARN, index 2, gives Log.WARN.
        int priority = new int[] {Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR}[level];
        // A throwable's stack trace follows the message on a new line.
        Log.println(priority, tag, tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr));
    }
}
