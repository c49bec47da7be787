/*
 * Stand-in for Google Analytics v2's ExceptionReporter: an analytics service, not rebuilt here.
 * It sends nothing and hands every uncaught exception on to the previous handler.
 */
package com.google.analytics.tracking.android;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;
    private ExceptionParser parser;

    /**
     * Tracker and manager are ignored, unlike in the real reporter.
     */
    public ExceptionReporter(Tracker tracker, GAServiceManager manager, Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
