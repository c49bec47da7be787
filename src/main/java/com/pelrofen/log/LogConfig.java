package com.pelrofen.log;

import java.util.Locale;
import java.util.Properties;

/**
 * The logging configuration shared by every logger: "log4a.level" (debug, info, warn, error) and
 * "log4a.appender" (logcat, or file with "log4a.appender.file.dir"). Unconfigured, loggers write
 * everything to logcat.
 */
public class LogConfig {
    /**
     * Volatile because configure runs on one thread while loggers read on any.
     */
    static volatile int level = AppLogger.DEBUG;
    static volatile String fileDir;

    public static void configure(Properties props) {
        // Case is ignored, and an unknown name such as "verbose" falls back to debug.
        String name = props.getProperty("log4a.level", "debug").toLowerCase(Locale.ENGLISH);
        int index = java.util.Arrays.asList("debug", "info", "warn", "error").indexOf(name);
        level = index < 0 ? AppLogger.DEBUG : index;
        // Any appender other than file, or file with no directory, logs to logcat.
        fileDir = "file".equals(props.getProperty("log4a.appender"))
                ? props.getProperty("log4a.appender.file.dir") : null;
    }

    public static AppLogger getLogger(String name) {
        return AppLoggerFactory.getLogger(name);
    }
}
