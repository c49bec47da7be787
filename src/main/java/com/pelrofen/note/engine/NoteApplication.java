/*
 * Application class that publishes its single instance as a static Context. It empties the shared
 * BitmapCache whenever the system reports low memory or asks for a trim.
 */
package com.pelrofen.note.engine;

import android.app.Application;
import android.content.Context;

import com.pelrofen.note.engine.element.BitmapCache;
import com.note.body.wspa;

public class NoteApplication extends Application {
    protected static NoteApplication instance;
    
    public NoteApplication() {
        super();
        // Set in the constructor, so getAppContext returns this object even before onCreate runs.
        // It is null until an instance has been constructed.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        BitmapCache.getInstance().clear();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The cache is cleared at every trim level, not only at the severe ones.
        BitmapCache.getInstance().clear();
    }
    
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        wspa.i(this);
    }
}
