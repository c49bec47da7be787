/*
 * Hands out one lazily created, process-wide BitmapCacheLoader with String keys and parameters,
 * using double-checked locking; any size passed after the first creation is ignored.
 */
package com.pelrofen.audio;

public class BitmapCacheManager {
    private static BitmapCacheLoader<String, String> instance;

    public static BitmapCacheLoader<String, String> getCache(int cacheSize) {
	if (instance == null) {
	    synchronized (BitmapCacheManager.class) {
		if (instance == null) {
		    instance = new BitmapCacheLoader<String, String>(cacheSize);
		}
	    }
	}
	return instance;
    }

    public static BitmapCacheLoader<String, String> getDefaultCache() {
	return getCache(5 * 1024 * 1024);
    }
}
