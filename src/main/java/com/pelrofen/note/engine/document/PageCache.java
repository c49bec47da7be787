package com.pelrofen.note.engine.document;

import android.support.v4.util.LruCache;

import com.pelrofen.note.engine.element.DrawList;

import java.io.File;

/**
 * LRU cache of draw lists whose entry size is the page file length in bytes.
 */
class PageCache extends LruCache<Page, DrawList> {

	final PageLoader loader;
	
	PageCache(PageLoader loader, int maxSize) {
		super(maxSize);
		this.loader = loader;
	}

	@Override
	protected void entryRemoved(boolean evicted, Page key,
			DrawList oldValue, DrawList newValue) {
		onEntryRemoved(evicted, key, oldValue, newValue);
	}

	@Override
	protected int sizeOf(Page key, DrawList value) {
		return getFileSize(key,value);
	}
	
	protected int getFileSize(Page page,DrawList dl) {
		File f = new File(loader.getCachePath(page));
		// Length is read at measure time; if the file changes while cached, the cache's running
		// total no longer matches.
		return (int)f.length();
	}
	
	protected void onEntryRemoved(boolean evicted, Page key,
			DrawList oldValue, DrawList newValue){
		// Clears the removed draw list and resets the page, both on eviction and on replacement.
		if(oldValue!=null){
			oldValue.clear();
			key.onReset();
		}
		
	}
	

}
