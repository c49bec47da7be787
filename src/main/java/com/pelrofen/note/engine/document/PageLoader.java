/*
 * Loads each page's draw list from its file in the note directory into a PageCache on demand and
 * hands the list back to the page. At zoom 1.0 the whole file is parsed with org.json. At any
 * other zoom the file is streamed and only its "draw-element" value is read. hasCapacityFor checks
 * whether a page file would fit in the space the cache has left.
 */
package com.pelrofen.note.engine.document;

import com.google.gson.stream.JsonReader;

import android.support.v4.util.LruCache;

import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.storage.NoteFileStore;
import com.pelrofen.note.engine.element.DrawList;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

public class PageLoader {
	
	private LruCache<Page,DrawList> cache;

	PageLoader(int maxSize){
		NoteUtils.logInfo("Document", "PageLoader size:"+maxSize);
		this.cache = new PageCache(this,maxSize);
	}
	
	/**
	 * Path of the page file: the note directory for the notebook's directory plus the page's
	 * storage path.
	 */
	final String getCachePath(Page page) {
		return NoteFileStore.getNoteDir(page.getNotebook().getDirectory()) + page.getStoragePath();
	}
	
	public void load(Page page) {
		loadPage(page,false);
	}
	
	/**
	 * Loads the page's draw list into the cache unless it is already cached.
	 * When isClearScrap is true, an empty draw list is cached without reading the page file.
	 */
	public void loadPage(Page page,boolean isClearScrap){
		// On a cache hit nothing is read, and onDrawListLoaded is not called again.
		DrawList dl = cache.get(page);
		if (dl==null){
			float scale = page.getZoom();
			JsonReader stream = null;
			try {
				String fileName = getCachePath(page);
				dl = page.createDrawList();
				if (!isClearScrap)
				{
					if (scale == 1.0f) {
						String ret = NoteUtils.readTextFile(fileName);
						// A null result leaves the list empty, and that empty list is still
						// cached.
						if (ret!=null){
							dl.readJson(new JSONObject(ret), page, 
									page.getNotebook().getDirectory());
						}
							
						
					}else {
						stream = new JsonReader(new FileReader(fileName));
						stream.beginObject();
						while(stream.hasNext()){
							if("draw-element".equals(stream.nextName())){
								dl.readStream(stream, page, 
										page.getNotebook().getDirectory());
							}else {
								stream.skipValue();
							}
						}
						stream.endObject();
					}
				}
				
				
				
			}catch(Exception e){
				// dl already exists at this point, so a list that was only partly read is still
				// cached and given to the page. dl is null only if createDrawList threw.
				NoteUtils.logWarn("PageLoader load error: "+e.getMessage());
			}finally {
				if(stream!=null){
					try {
						stream.close();
					}catch(IOException e){
						
					}
					
				}
			}
			
			if(dl!=null){
				cache.put(page, dl);
				page.onDrawListLoaded(dl);
			}
		} 
	}
	
	public boolean hasCapacityFor(Page page){
		boolean ret = false;
		int size = cache.size();
		File f = new File(getCachePath(page));
		long len = f.length();
		// Example: with a maximum of 2,097,152, a used size of 2,000,000 and a 100,000-byte file,
		// the total of 2,100,000 is too large, so false is returned.
		ret =  size+len <= cache.maxSize();
		
		if(!ret){
			NoteUtils.logInfo("Document", "PageLoader full~");
		}
		return ret;
	}
	
}
