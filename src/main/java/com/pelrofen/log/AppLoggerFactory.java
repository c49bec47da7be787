package com.pelrofen.log;

/**
 * Hands out the app's loggers; never returns null.
 */
public class AppLoggerFactory {

    public static AppLogger getLogger(String name) {
        // A new logger on every call; a logger holds nothing but its name.
        return new AppLogger(name);
    }
}
