/*
 * Reads and writes a note as a "document" JSON file, which holds meta fields and a list of page
 * entries, plus one file per page, all under <external root>/InNote/.data/<name>. Loading parses
 * the document into PageEntry records with readPages, then builds each Page with org.json for
 * version 1.0 or with a streaming JsonReader otherwise. When the document reports pending pages, a
 * save writes every page and then the document. A tmp save writes only the current page plus a
 * copy of the document under the note's .tmp folder. loadFromTmp rebuilds a document from that
 * copy, and updateMeta edits chosen fields of an existing document file in place.
 */
package com.pelrofen.note.engine.storage;

import com.google.gson.stream.JsonReader;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.document.Document;
import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.element.ImageElement;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandardFormat implements StorageFormat {

    /**
     * Uses the same name that getFormatName returns, so these paths agree with
     * NoteFileStore.getDataDir when this format is set.
     */
    private static final String dataRoot = rootPath + "/" + "InNote"
            + "/.data";

    @Override
    public String getFormatName() {
        return "InNote";
    }

    @Override
    public Document loadFromFile(String path) throws JSONException {
        NoteUtils.logError("StandardFormat","loadFromFile path:"+path);
        Document doc = new Document(true, path);
        // readPages also fills the document's meta fields as it reads; it returns only the page
        // entries.
        List<PageEntry> pages = readPages(doc, getNoteDir(path) + File.separator
                + "document");
        for (PageEntry p : pages) {
            try {
                loadPage(doc, p);
            } catch (Exception e) {
            	NoteUtils.logWarn("StandardFormat", "load page error: " + e.getMessage());
            }
        }
        doc.logInfo();
        return doc;
    }

    @Override
    public void saveToFile(Document doc) throws IOException, JSONException {
        // Nothing is written unless pages are pending. Pages are saved before the document file,
        // which records each page's getStoragePath().
        if (doc.hasPendingPages()) {
            savePages(doc);
            writeDocument(doc);
        }
    }

    @Override
    public Document loadFromTmp(String path) throws IOException,
            JSONException {
        Document doc = new Document(true, path);
        // Page paths in the tmp document are relative to the note folder, not to .tmp, so they are
        // resolved against this folder.
        String dir = getNoteDir(doc.getDirectory());
        List<PageEntry> pages = readPages(doc, getNoteDir(path) + "/.tmp/"
                + "document");
        for (PageEntry p : pages) {
            Page page = null;
            // Only an exact 1.0 is parsed as a whole JSONObject and marked dirty; any other
            // version, NaN included, is read with the streaming reader.
            if (p.formatVersion == 1.0F) {
                JSONObject o = new JSONObject(NoteUtils.readTextFile(dir
                        + p.path));
                page = new Page(o, doc, doc.getDirectory());
                page.setDirty(true);
            } else {
                JsonReader reader = new JsonReader(
                        new FileReader(dir + p.path));
                try {
                    page = new Page(reader, doc, doc.getDirectory());
                } finally {
                    reader.close();
                }
            }
            page.setZoom(p.formatVersion);
            // Entries under /.tmp are pages written by saveCurPageToTmp. Example: "/.tmp/p3" gives
            // fileName "p3" and the page path "/pages/p3". Such a page stays dirty, switches to
            // its tmp paths, and uses its tmp layer image as the cache file when that file exists.
            if (p.path.startsWith("/.tmp")) {
                String fileName = p.path
                        .substring(p.path.lastIndexOf("/") + 1,
                                p.path.length());
                page.setPath("/pages/" + fileName);
                page.setDirty(true);
                page.setMarkedSilently(p.hasMarked);
                page.useTmpPaths();
                ImageElement e = page.getTmpLayer();
                if (e.getFile().exists()) {
                    page.setCacheFile(new File(e.getFile().getAbsolutePath()));
                }
            } else {
                // Other entries are set up the same way as in loadPage.
                page.setPath(p.path);
                page.setMarkedSilently(p.hasMarked);
                File cacheFile = new File(
                        NoteFileStore.getCacheDir(doc.getDirectory()) + "/"
                                + page.getFileName());
                if (cacheFile.exists()) {
                    page.setCacheFile(cacheFile);
                }
            }
            doc.addPage(page);
        }
        return doc;
    }

    @Override
    public void saveToTmp(Document doc) throws IOException, JSONException {
        // Only the current page is written; the other pages are not saved by a tmp save.
        saveCurPageToTmp(doc);
        writeTmpDocument(doc);
    }

    private void saveCurPageToTmp(Document doc) throws IOException {
        if (doc.getPageCount() > 0) {
            // With no pages, nothing is written here, but saveToTmp still writes the tmp document.
            NoteUtils.createDirectoryIfNotExists(getNoteDir(doc.getDirectory()) + "/.tmp/");
            Page p = doc.getCurrentPage();
            p.saveToTmpFiles(true);
        } else {
            NoteUtils.logDebug("StandardFormat", "saveCurPageToTmp>>>document no page");
        }
    }

    private void writeDocument(Document doc) throws JSONException {
        String path = getNoteDir(doc.getDirectory()) + File.separator
                + "document";
        NoteUtils.createDirectoryIfNotExists(new File(path).getParent());
        writeMetaJson(doc, path);
    }

    private void writeTmpDocument(Document doc) throws JSONException {
        String path = getNoteDir(doc.getDirectory()) + "/.tmp/"
                + "document";
        NoteUtils.createDirectoryIfNotExists(new File(path).getParent());
        writeMetaJson(doc, path);
    }

    private void writeMetaJson(Document doc, String path)
            throws JSONException {
        // Keys pair with readPages: "cover" holds getDataVersion and is read back with
        // setDataVersion, and "memo" holds isModified and is read back with markModified.
        JSONObject readWriteDocument = new JSONObject();
        // Meta
        JSONObject metaObject = new JSONObject();
        // Always 1.1, so the next load reads pages listed here with the streaming branch.
        metaObject.put("format-version", 1.1F);
        metaObject.put("cover", doc.getDataVersion());
        metaObject.put("title", doc.getTitle());
        List<String> keywords = doc.getKeywords();
        if (keywords != null) {
            JSONArray array = new JSONArray();
            for (String keyword : keywords) {
                array.put(keyword);
            }
            metaObject.put("keyword", array);
        }
        long creation = doc.getCreationTime();
        // A zero creation time is replaced with the current time in the file only; the document's
        // own value is left unchanged.
        if (creation == 0) {
            creation = System.currentTimeMillis();
        }
        metaObject.put("creation-date", creation);
        // Stamped on every write, tmp writes included, and stored back on the document.
        long modification = System.currentTimeMillis();
        doc.setModificationTime(modification);
        metaObject.put("modification-date", modification);
        // Each write, tmp or full, increments the edit cycles once and stores the new count.
        metaObject.put("editing-cycles", doc.incrementEditCycles());
        metaObject.put("dpi", doc.getDpi());
        metaObject.put("generator", "BizNote Android Mobile");
        metaObject.put("memo", doc.isModified());
        readWriteDocument.put("meta", metaObject);
        // Pages

        JSONArray pages = new JSONArray();
        // Pages are listed in the document's order, and loading adds them back in that same order.
        for (Page page : doc.getPages()) {
            JSONObject pageObject = new JSONObject();
            pageObject.put("path",page.getStoragePath());
            pageObject.put("mark", page.isMarked());
            pages.put(pageObject);
        }
        readWriteDocument.put("page", pages);
        NoteUtils.writeTextFile(readWriteDocument.toString(), path);
    }

    private void savePages(Document doc) throws IOException, JSONException {
        List<Page> pages = doc.getPages();
        // The note folder and its pages folder are created before page.save() runs.
        NoteUtils.createDirectoryIfNotExists(getNoteDir(doc.getDirectory()));
        NoteUtils.createDirectoryIfNotExists(getNoteDir(doc.getDirectory()) + "/"
                + "pages" + "/");
        for (Page page : pages) {
            page.save();
        }
    }

    private String getNoteDir(String juuid) {
        // Example: getNoteDir("abc") gives <external root>/InNote/.data/abc.
        return dataRoot + File.separator + juuid;
    }

    private void loadPage(Document doc, PageEntry pageInfo) throws IOException, JSONException {
        Page page = null;
        // No separator is added, so stored page paths must carry their own leading slash, as
        // "/pages/..." does.
        String path = getNoteDir(doc.getDirectory()) + pageInfo.path;
        if (pageInfo.formatVersion == 1.0F) {
            JSONObject o = new JSONObject(NoteUtils.readTextFile(path));
            page = new Page(o, doc, doc.getDirectory());
            page.setDirty(true);
        } else {
            JsonReader reader = new JsonReader(new FileReader(path));
            try {
                page = new Page(reader, doc, doc.getDirectory());
            } finally {
                reader.close();
            }
        }

        page.setZoom(pageInfo.formatVersion);
        page.setPath(pageInfo.path);
        page.setMarkedSilently(pageInfo.hasMarked);
        // The cached image is looked up by page file name in the note's cache folder and attached
        // only if it exists.
        File cacheFile = new File(
                NoteFileStore.getCacheDir(doc.getDirectory()) + "/"
                        + page.getFileName());
        if (cacheFile.exists()) {
            page.setCacheFile(cacheFile);
        }
        doc.addPage(page);
    }

    private List<PageEntry> readPages(Document doc, String path)
            throws JSONException {
        float version = 0.0F;
        JSONObject readWriteDocument = new JSONObject(
                NoteUtils.readTextFile(path));
        List<PageEntry> pages = new ArrayList<PageEntry>();
        JSONObject metaObject = readWriteDocument.getJSONObject("meta");
        // optDouble returns NaN when the key is absent; the float cast keeps NaN, which never
        // equals 1.0F.
        version = (float) metaObject.optDouble("format-version");

        // getInt, getString and getLong throw JSONException when a key is missing, so cover,
        // title, the two dates, editing-cycles and generator are required; keyword, dpi, memo and
        // page are optional.
        doc.setDataVersion(metaObject.getInt("cover"));
        doc.setTitle(metaObject.getString("title"));
        if (!metaObject.isNull("keyword")) {
            JSONArray keywords = metaObject.getJSONArray("keyword");
            for (int i = 0; i < keywords.length(); i++) {
                doc.addKeyword(keywords.getString(i));
            }
        }
        doc.setCreationTime(metaObject.getLong("creation-date"));
        doc.setModificationTime(metaObject.getLong("modification-date"));
        doc.setEditCycles(metaObject.getInt("editing-cycles"));
        doc.setGenerator(metaObject.getString("generator"));

        if (!metaObject.isNull("dpi")) {
            doc.setDpi((float) metaObject.getDouble("dpi"));
        }
        // optBoolean gives false when "memo" is absent, so such a document is not marked modified.
        if (metaObject.optBoolean("memo")) {
            doc.markModified();
        }
        if (!readWriteDocument.isNull("page")) {
            JSONArray pagesArray = readWriteDocument.getJSONArray("page");
            for (int i = 0; i < pagesArray.length(); i++) {
                JSONObject pageObject = pagesArray.getJSONObject(i);
                // Every entry gets the same document-level version, and "path" and "mark" are
                // required in each one.
                pages.add(new PageEntry(this, pageObject.getString("path"),
                        pageObject.getBoolean("mark"), version));
            }
        }
        return pages;
    }

	@Override
	public void updateMeta(String storePath, HashMap<String, Object> params) throws JSONException {
		// Only the document file changes; page files are untouched. The file is read whole, edited
		// and written back whole.
		String readWritePath = getNoteDir(storePath) + File.separator + "document";
		JSONObject readWriteDocument = new JSONObject(
				NoteUtils.readTextFile(readWritePath));
		JSONObject metaObject = readWriteDocument.getJSONObject("meta");
		JSONArray pagesArray = readWriteDocument.getJSONArray("page");
		JSONObject pageObject=null;
		for (Map.Entry <String, Object> entry: params.entrySet()) {
			String key=entry.getKey();
			Object obj=entry.getValue();
			// Keys match regardless of case, but the value is stored under the key exactly as the
			// caller spelled it.
			if (key.equalsIgnoreCase("cover")) {
				// Values are unboxed by cast, so a value of another boxed type throws
				// ClassCastException.
				metaObject.put(key, (int)obj);
			} else if (key.equalsIgnoreCase("title")) {
				metaObject.put(key, (String)obj);
			} else if (key.equalsIgnoreCase("modification-date")) {
				metaObject.put(key, (long)obj);			
			} else if (key.equalsIgnoreCase("page")) {
				// Selects the page entry by index; an index out of range throws JSONException.
				pageObject=pagesArray.getJSONObject((int)obj);
			} else if (key.equalsIgnoreCase("mark")) {
				// A mark takes effect only if a page key was visited before it, and HashMap does
				// not iterate in insertion order.
				if (pageObject!=null) {
					pageObject.put(key, (boolean)obj);
				}
			}
		}
		// Fields that were not passed, including format-version and modification-date, keep their
		// stored values.
		NoteUtils.writeTextFile(readWriteDocument.toString(), readWritePath);
	}

}
