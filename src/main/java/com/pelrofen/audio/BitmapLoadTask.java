/*
 * Carries one view's load request. load runs on the loader's worker thread, fills the cache and
 * keeps the bitmap. deliver later runs on the main thread and binds that bitmap unless cancel was
 * called in between.
 */
package com.pelrofen.audio;

import android.graphics.Bitmap;
import android.view.View;

import com.hosecar.trainsimulate.R;

class BitmapLoadTask {
    private final View targetView;
    private Object key;
    private Object data;
    private Bitmap loadedBitmap;
    private BitmapLoadCallback callback;
    /**
     * Set by display when the view is shown again; deliver checks it, so a stale bitmap is skipped
     * even after it has loaded.
     */
    private boolean cancelled;
    final BitmapCacheLoader loader;

    public BitmapLoadTask(BitmapCacheLoader loader, Object key, View view, Object data, BitmapLoadCallback callback) {
        this.loader = loader;
        cancelled = false;
        targetView = view;
        this.callback = callback;
        this.key = key;
        this.data = data;
    }

    public void cancel() {
        CommonUtil.logInfo("BitmapCacheLoader", "AsyncBitmapUtil cancel");
        cancelled = true;
    }

    public void load() {
    	if(callback != null && !cancelled) {
    		Bitmap bitmap = callback.loadBitmap(data);
    		if(bitmap != null) {
    			loader.putBitmap(key, bitmap);
    			loadedBitmap = bitmap;
    		}
    	}
    }

    public void deliver() {
    	if(!cancelled) {
    		View view = targetView;
    		if(view == null) {
    			CommonUtil.logWarn("BitmapCacheLoader", "AsyncBitmapUtil view null");
    		} else {
    			// Clearing the tag marks the view as having no pending task, so the next display
    			// has nothing to cancel.
    			view.setTag(R.id.note_page, null);
    			if(!cancelled && callback != null && loadedBitmap != null) {
    				callback.bindBitmap(loadedBitmap, view);
    				loadedBitmap = null;
    			}
    		}
    	}
    }
}
