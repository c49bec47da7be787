/*
 * LRU cache measured in bitmap bytes, so the size given to the constructor is a byte budget.
 */
package com.pelrofen.audio;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapLruCache extends LruCache {
	final BitmapCacheLoader owner;

	BitmapLruCache(BitmapCacheLoader cacheLoader, int size) {
		super(size);
		owner = cacheLoader;
	}

	@Override
	protected int sizeOf(Object key, Object value) {
		return bitmapSize(key, (Bitmap) value);
	}

	protected int bitmapSize(Object key, Bitmap bitmap) {
		// For example, 100 rows of 400 bytes count 40000 toward the budget.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
