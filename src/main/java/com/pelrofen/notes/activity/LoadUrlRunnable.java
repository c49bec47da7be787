/*
 * When run, loads one fixed URL into MapActivity's web view, so a caller can post the load to a
 * handler.
 */
package com.pelrofen.notes.activity;

class LoadUrlRunnable implements Runnable {
    final MapActivity activity;
    private final String url;

    LoadUrlRunnable(MapActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        activity.webView.loadUrl(url);
    }
}
