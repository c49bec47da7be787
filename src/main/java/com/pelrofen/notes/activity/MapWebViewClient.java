/*
 * Hides MapActivity's progress indicator each time the web view reports that a page has finished
 * loading.
 */
package com.pelrofen.notes.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class MapWebViewClient extends WebViewClient {
    final MapActivity activity;

    MapWebViewClient(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.hideProgress();
    }
}
