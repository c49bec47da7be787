/*
 * Shows a web map of the device's position and returns a PNG snapshot of it to the caller.
 * Creation binds LocationService through MapServiceConnection. updateLocation, called on the
 * locator's thread, posts the page load to a handler made with the activity, so the WebView is
 * touched only on that thread. The done button draws the WebView into a bitmap, saves it in the
 * cache directory and finishes with the file's Uri as the result. onDestroy unregisters the
 * callback and unbinds.
 */
package com.pelrofen.notes.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.webkit.WebView;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.location.ILocationServiceCallback;
import com.pelrofen.location.LocationService;
import com.pelrofen.location.LocationService2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Shows a map of the current location and returns a picture of it to insert in the page. */
public class MapActivity extends Activity implements View.OnClickListener {
    WebView webView;
    /**
     * The handler is created with the activity, so it runs posted work on the activity's thread,
     * and updateLocation relies on this.
     */
    final Handler handler = new Handler();
    boolean locateFinished;
    LocationService2 locationService;
    final ILocationServiceCallback locationCallback = new MapLocationCallback(this);
    private final MapServiceConnection connection = new MapServiceConnection(this);
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        webView = (WebView) findViewById(R.id.map_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MapWebViewClient(this));
        progress = findViewById(R.id.map_progress);
        findViewById(R.id.map_done).setOnClickListener(this);
        bindService(new Intent(this, LocationService.class), connection, BIND_AUTO_CREATE);
    }

    void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    /** Called on the locator's thread. */
    void updateLocation(double latitude, double longitude) {
        // The latitude and longitude fill the format arguments of the map_url string.
        handler.post(new LoadUrlRunnable(this, getString(R.string.map_url, latitude, longitude)));
    }

    @Override
    public void onClick(View v) {
        // Bitmap.createBitmap rejects a zero width or height, so a tap before the WebView is laid
        // out does nothing.
        if (webView.getWidth() == 0 || webView.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(),
                Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        // Every capture reuses the same cache file name, so a new snapshot replaces the last one.
        File file = new File(getCacheDir(), "map.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (IOException e) {
            CommonUtil.logWarn("MapActivity", e.getMessage());
        }
        // The screen closes even when writing failed, and then no result was set, so the caller
        // sees RESULT_CANCELED.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The callback is unregistered here, and the service reference is left for the host's
        // own onServiceDisconnected, which some hosts call after unbindService.
        if (locationService != null) {
            try {
                locationService.unregisterCallback(locationCallback);
            } catch (RemoteException e) {
                CommonUtil.logWarn("MapActivity", e.getMessage());
            }
        }
        unbindService(connection);
        super.onDestroy();
    }
}
