/*
 * Stand-in for Google Analytics v2's Tracker: an analytics service, not rebuilt here. Events are
 * accepted and dropped.
 */
package com.google.analytics.tracking.android;

public class Tracker {

    public void sendEvent(String category, String action, String label, Long value) {
    }
}
