/*
 * Keeps an LRU cache from pages to their draw lists, where each entry is weighed by the byte
 * length of the page's file on disk. The length is measured once for each DrawList instance and
 * stored, so the weight used when the entry is added is also the weight removed when it leaves.
 * When an entry is evicted or replaced, its list is cleared and the page is reset.
 */
package com.pelrofen.note.engine.document;

import android.support.v4.util.LruCache;

import com.pelrofen.note.engine.element.DrawList;

import java.io.File;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

class PageCache extends LruCache<Page, DrawList> {

	final PageLoader loader;
	/**
	 * The map compares lists by reference, so two lists with equal contents keep separate sizes.
	 */
	private final Map<DrawList, Integer> sizes =
			Collections.synchronizedMap(new IdentityHashMap<DrawList, Integer>());
	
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
		Integer size = sizes.get(value);
		if(size==null){
			size = getFileSize(key,value);
			sizes.put(value,size);
		}
		return size;
	}
	
	protected int getFileSize(Page page,DrawList dl) {
		File f = new File(loader.getCachePath(page));
		// Length is read at measure time; sizeOf keeps the first measurement for each cached entry.
		return (int)f.length();
	}
	
	protected void onEntryRemoved(boolean evicted, Page key,
			DrawList oldValue, DrawList newValue){
		// The stored size is dropped only when a different list replaces the old one.
		if(oldValue!=null && oldValue!=newValue){
			sizes.remove(oldValue);
		}
		if(oldValue!=null){
			oldValue.clear();
			key.onReset();
		}
		
	}
	

}
