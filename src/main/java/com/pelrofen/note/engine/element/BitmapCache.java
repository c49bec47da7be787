/*
 * Process-wide singleton around a byte-sized LRU cache of bitmaps keyed by path string; entries
 * pushed out by the size limit, or by clear, are recycled by BitmapLruCache.
 */
package com.pelrofen.note.engine.element;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.pelrofen.note.engine.NoteUtils;

/*
 * 元素缓存管理
 */
public class BitmapCache {
    private LruCache<String, Bitmap> cache;
    /**
     * The limit is the app memory class times 1024*1024 divided by 12, so a value of 96 gives
     * 8388608 bytes.
     */
    private static BitmapCache instance = new BitmapCache(NoteUtils.getAppMemoryClass()
            * 1024 * 1024 / 12);

    private BitmapCache(int maxByte) {
        cache = new BitmapLruCache(this, maxByte);
    }

    public static BitmapCache getInstance() {
        return instance;
    }

    public void put(String pAbsolutePath, Bitmap pBitmapBounds) {
        cache.put(pAbsolutePath, pBitmapBounds);
    }

    public void remove(String pImageEle) {
        cache.remove(pImageEle);
    }

    public Bitmap get(String pAbsolutePath) {
        return cache.get(pAbsolutePath);
    }

    public void clear() {
        cache.evictAll();
    }
}
