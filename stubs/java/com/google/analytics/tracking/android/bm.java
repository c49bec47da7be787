/*
 * Stand-in for a Google Analytics v2 internal type: the tracker handler that p extends.
 */
package com.google.analytics.tracking.android;

import java.util.Map;

abstract class bm {
    public abstract void a(String trackingId);

    public abstract void a(boolean on);

    public abstract void a(String category, String action, String label, Long value);

    public abstract void a(String category, boolean newSession);

    public abstract void b(boolean enabled);

    public abstract void b(String trackingId);

    public abstract void c(String trackingId);

    public abstract void a(double sampleRate);

    public abstract Map<String, String> b(String action, String label, String category, Long value);

    public abstract Map<String, String> b(String action, boolean newSession);
}
