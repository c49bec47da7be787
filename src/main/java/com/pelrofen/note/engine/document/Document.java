/*
 * Holds a notebook's metadata (title, times, edit count, keywords, generator, data version, dpi,
 * scale) and its ordered list of pages, and tracks which page is current. A change of the current
 * page is reported to an optional PageChangeListener with the old index, the new index and the
 * page count. Each instance builds its own PageLoader in initialize, and the loader's cache budget
 * comes from the app memory class. Removing a page moves the current index so that it still points
 * at a valid neighbour or at the same page.
 */
package com.pelrofen.note.engine.document;

import com.pelrofen.note.engine.NoteUtils;

import java.util.ArrayList;
import java.util.List;

public class Document {


	private String generator;
	private int dataVersion;
	private long creationTime;
	private String title;
	private int editCycles ;
	private List<String> keywords;
	private long modificationTime;
	private List<Page> pages;
	private String directory;
	protected float scaleFactor=1.0f; 
	/**
	 * -1 means no current page, and initialize sets it to that value.
	 */
	private int currentPageIndex;
	private PageChangeListener pageChangeListener;
	private float dpi = 160.0f;
	/**
	 * Only markModified changes this, and nothing here sets it back to false.
	 */
	private boolean modified = false;
	
	public PageLoader getPageLoader() {
		return pageLoader;
	}

	protected PageLoader pageLoader;
	private boolean initPages;
	
	public void setScaleFactor(float scaleFactor) {
		NoteUtils.logInfo("Document", "setScaleFactor:"+scaleFactor);
		this.scaleFactor = scaleFactor;
	}
	
	public float getScaleFactor() {
		return scaleFactor;
	}
	
	public boolean isModified(){
		return modified;
	}
	
	public void markModified(){
		modified = true;
	}
	
	public Document(String title,String dir,long createTime){
		this.title = title;
		this.directory = dir;
		this.creationTime = createTime;
		initialize();
	}
	
	public void setDpi(float dpi) {
		this.dpi = dpi;
	}
	
	public float getDpi() {
		return dpi;
	}
	
	/**
	 * In the code here, initPages only controls whether logInfo prints the page count.
	 */
	public Document(boolean initPages, String dir){
		this.initPages = initPages;
		this.directory = dir;
		initialize();
	}
	
	public void setTitle(String title){
		this.title = title;
	}

	public void setModificationTime(long modtime){
		this.modificationTime = modtime;
	}

	
	public long getModificationTime(){
		return this.modificationTime;
	}
	
	public void setCreationTime(long createTime){
		this.creationTime = createTime;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	/**
	 * Uses pre-increment, so the new count is returned: 4 becomes 5 and 5 is returned.
	 */
	public int incrementEditCycles(){
		return ++editCycles;
	}
	
	public void setEditCycles(int edits){
		this.editCycles = edits;
	}
	
	public long getCreationTime(){
		return this.creationTime;
	}
	
	private void initialize(){
		
		pages = new ArrayList<Page>();
		keywords = new ArrayList<String>();
		currentPageIndex = -1;
		int memoryClass = NoteUtils.getAppMemoryClass();
		// cache budget in bytes: 1/32 of the app memory class
		int cacheSize = memoryClass*1024*1024 / 32;
		pageLoader = new PageLoader(cacheSize);
	}
	
	/**
	 * Rendered pages are RenderedPage instances, which build a PageDrawList. The page goes on the
	 * end, and the current index does not change.
	 */
	public Page appendPage(int fixedWidth,int fixedHeight, boolean rendered){
		NoteUtils.logError("Document", "appendNewPage width:"+ fixedWidth +" height:"+fixedHeight);
		Page p = null;
		if(rendered){
			p = new RenderedPage(this,fixedWidth,fixedHeight);
		}else {
			p = new Page(this,fixedWidth,fixedHeight);
		}
		this.addPage(p);
		return p;
	}
	
	public void removePage(int idx){
		// An index out of range throws from List.remove before any index bookkeeping happens.
		Page page = pages.remove(idx);
		page.clearTmp();
		// Setting the index to -1 first makes setCurrentPageIndex see a change and notify the
		// listener. Example: with current 3, removing 3 reports (-1, 2, count), and removing page
		// 0 while it is current reports (-1, 0, count).
		if(idx == currentPageIndex){
			currentPageIndex = -1;
			if(idx == 0){
				setCurrentPageIndex(idx);
			}else {
				setCurrentPageIndex(idx-1);
			}
			
		}else if (idx < currentPageIndex){
			// Later pages shift down by one, so the index follows the same page: with current 5,
			// removing page 2 makes it 4.
			currentPageIndex --;
		}
	}
	
	public void insertPage(int idx, Page p){
		// Unlike removePage, insertion does not adjust currentPageIndex.
		pages.add(idx,p);
	}
	
	public void addPage(Page p){
		pages.add(p);
	}
	
	public void addKeyword(String k){
		keywords.add(k);
	}
	public Page getPage(int idx){
		return pages.get(idx);
	}
	
	public List<Page> getPages(){
		return this.pages;
	}
	
	public List<String> getKeywords(){
		return this.keywords;
	}
	
	public int getPageCount(){
		return pages.size();
	}
	
	public String getDirectory(){
		return this.directory;
	}
	
	  public void setCurrentPageIndex(int pos) {
		    // Setting the same index again does nothing and does not notify the listener.
		    if(pos == currentPageIndex) return;
		    int old = currentPageIndex;
		    currentPageIndex = pos;
			if(pageChangeListener!=null&& old!=currentPageIndex){
				pageChangeListener.onPageChanged(old, currentPageIndex,pages.size());
			}
		  }
	  
	  /**
	   * Sets the index without notifying the listener.
	   */
	  public void setCurrentPageIndexRaw(int pos){
		currentPageIndex = pos;
	  }
	  
	  /**
	   * Requires a valid current index, and -1 makes List.get throw.
	   */
	  public Page getCurrentPage(){
		  return pages.get(this.currentPageIndex);
	  }
	
	public void logInfo(){
		NoteUtils.logInfo("Document", "Title:"+title);
		NoteUtils.logInfo("Document", "Directory:"+directory);
		NoteUtils.logInfo("Document", "CreationTime:"+creationTime);
		NoteUtils.logInfo("Document", "ModificationTime:"+modificationTime);
		NoteUtils.logInfo("Document", "EditCycles:"+editCycles);
		NoteUtils.logInfo("Document", "Generator:"+generator);
		NoteUtils.logInfo("Document", "InitPages:"+initPages);
		NoteUtils.logInfo("Document", "dpi:"+dpi);
		if(initPages){
			NoteUtils.logInfo("Document", "Pages size:"+pages.size());
		}
		if(keywords!=null){
			for(String k : keywords){
				NoteUtils.logInfo("Document", "keyword:"+k);
			}
		}
		
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public void setPageChangeListener(PageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	public void setGenerator(String name) {
		this.generator = name;
	}

	public int getDataVersion() {
		return dataVersion;
	}

	public void setDataVersion(int dataVersion) {
		this.dataVersion = dataVersion;
	}

	public void refreshPages() {
		for(Page p: pages){
			p.deleteTmpFiles();
		}
		
	}

	public void updatePaths(boolean isTmp) {
		for(Page p: pages){
			p.updatePaths(isTmp);
		}
	}

	private boolean fullyLoaded = false;
	public void setFullyLoaded(boolean b) {
		fullyLoaded = b;
	}

	/**
	 * Returns true as soon as fullyLoaded is set, and otherwise returns true only if at least one
	 * page is dirty.
	 */
	public boolean hasPendingPages() {
		if(fullyLoaded)
			return true;
		for(Page p : pages){
			if(p.isDirty()){
				return true;
			}
		}
		
		return false;
	}
	
}
