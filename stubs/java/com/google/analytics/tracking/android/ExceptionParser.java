/*
 * Stand-in for Google Analytics v2's ExceptionParser: the type of the crash description builder.
 */
package com.google.analytics.tracking.android;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}
