package com.pelrofen.log;

/**
 * Short-hand logging through the shared configuration.
 */
public class SLog {

    public static void i(String tag, String msg) {
        // Logs at info under the given tag.
        AppLoggerFactory.getLogger("LOG").info(tag, msg);
    }
}
