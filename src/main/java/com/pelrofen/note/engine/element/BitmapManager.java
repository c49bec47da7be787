/*
 * Singleton in front of BitmapCache: on a miss it loads the bitmap from the path and caches it
 * under that path.
 */
package com.pelrofen.note.engine.element;

import android.graphics.Bitmap;

import com.pelrofen.note.engine.NoteUtils;

/*
 * 位图管理
 */
public class BitmapManager {
    private static BitmapManager instance = new BitmapManager();
    private BitmapCache cache;

    private BitmapManager() {
        cache = BitmapCache.getInstance();
    }

    public static BitmapManager getInstance() {
        return instance;
    }

    public synchronized Bitmap getBitmap(String path, int width, int height) {
        // The path alone is the key, so width and height only matter on the first load of a path;
        // later calls get that same bitmap whatever size they ask for, and a failed load (null) is
        // not cached and is retried next time.
        Bitmap bmp = cache.get(path);
        if (bmp == null) {
            bmp = NoteUtils.loadBitmap(path, width, height);
            if (bmp != null) {
                cache.put(path, bmp);
            }
        }

        return bmp;
    }

    public void clearCache() {
        cache.clear();
    }

    public synchronized void removeBitmap(String path) {
        cache.remove(path);
    }
}
