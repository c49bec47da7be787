/*
 * Stand-in for Google Analytics v2's EasyTracker: an analytics service, not rebuilt here. It keeps
 * the context it is given and hands out one Tracker that sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
    private static final EasyTracker instance = new EasyTracker();
    private static final Tracker tracker = new Tracker();
    private Context context;

    public static EasyTracker getInstance() {
        return instance;
    }

    public static Tracker getTracker() {
        return tracker;
    }

    /**
     * Only keeps the context; the real one loads its settings from it.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /** Activity start. */
    public void a(Activity activity) {
        setContext(activity);
    }

    /** Activity stop. */
    public void b(Activity activity) {
    }
}
