/*
 * Raw LruCache subclass that measures each entry by its bitmap's byte count and recycles bitmaps
 * the cache evicts.
 */
package com.pelrofen.note.engine.element;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapLruCache extends LruCache {
    final BitmapCache owner;

    BitmapLruCache(BitmapCache b, int maxSize) {
        super(maxSize);
        owner = b;
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key,
                                Object oldValue, Object newValue) {
        onBitmapRemoved(evicted, (String) key, (Bitmap) oldValue,
                (Bitmap) newValue);
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return bitmapSize((String) key, (Bitmap) value);
    }

    protected int bitmapSize(String key, Bitmap value) {
        // Row bytes times height gives the pixel memory, e.g. a 100x50 ARGB_8888 bitmap counts
        // 400*50 = 20000, which matches the byte limit BitmapCache sets.
        return value.getRowBytes() * value.getHeight();
    }

    protected void onBitmapRemoved(boolean evicted, String key,
                                   Bitmap oldValue, Bitmap newValue) {
        // evicted is false for remove() and for replacement by put(), so those bitmaps stay
        // usable; evictAll, used by BitmapCache.clear, counts as eviction and recycles every
        // cached bitmap.
        if (evicted && oldValue != null && !oldValue.isRecycled()) {
            oldValue.recycle();
        }
    }
}
