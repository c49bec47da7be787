/*
 * Page models one notebook page: its size, paper shading, attachments, draw list and the paths of
 * its data, preview and thumbnail files. A new page gets a unique path and starts dirty, while a
 * page built from a JSONObject or a streaming JsonReader starts clean. open() asks the notebook's
 * page loader for content and attaches the shading; close() detaches it and evicts the cache
 * layer. Saving takes one of two routes: save() either renames the files left under /.tmp to their
 * final paths, or writes the JSON stream straight to the page path. Any setDirty(true) clears
 * tmpSaved, so the next save writes everything again.
 */
package com.pelrofen.note.engine.document;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.storage.DataWriter;
import com.pelrofen.note.engine.storage.NoteFileStore;
import com.pelrofen.note.engine.element.CacheLayer;
import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.DrawList;
import com.pelrofen.note.engine.element.ElementCallback;
import com.pelrofen.note.engine.element.ImageElement;
import com.pelrofen.note.engine.element.JsonElement;
import com.pelrofen.note.engine.element.RecordElement;
import com.pelrofen.note.engine.element.InkStroke;
import com.pelrofen.note.engine.shading.Shading;
import com.pelrofen.note.engine.shading.ShadingFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Page implements DataWriter {
  private static final float SQRT_2 = (float) (Math.sqrt(2) / 1);
  private long creationDate;
  protected String path;
  protected int height, width;
  protected String thumbnailPath;
  protected String previewPath;
  protected boolean marked;
  private boolean vectorStroke;
  protected AttachmentList attachments;
  protected Shading shading;
  protected DrawList drawList;
  protected boolean sizeSet;
  private String fileName;
  protected Document notebook;
  protected float zoom;
  protected String tmpPath; // tmp path for editing pages immediately,
  // will be moved to right path when saved
  protected String tmpPreviewPath;
  protected String tmpThumbnailPath;
  private boolean unsaved;
  protected boolean opened;
  protected boolean dirty;
  private boolean tmpSaved = false;
  protected ImageElement cacheLayer;
  protected ImageElement tmpLayer;
  private PageRenderer renderer;
  protected ElementCallback pageCallback;
  /**
   * Listeners are called only when the shading changes while a draw list is loaded;
   * onShadingChanged skips them otherwise.
   */
  private ArrayList<ShadingListener> shadingListeners = new ArrayList<ShadingListener>();

  /**
   * A new page starts dirty and unsaved, and its file name is its creation time in milliseconds,
   * moved forward as needed so no two pages made in this process share a path.
   */
  public Page(Document notebook, int width, int height) {
    initAttachments();
    this.notebook = notebook;
    // Only the first setSize2 call takes effect, because sizeSet stays true afterwards; forceSize
    // is the way to change the size later.
    this.setSize2(width, height);

    pageCallback = createPageCallback();

    dirty = true;
    unsaved = true;
    vectorStroke = true;
    // The creation time doubles as the file name, so a page made at 1700 ms gets the path
    // "/pages/1700".
    creationDate = nextCreationDate();
    fileName = creationDate + "";
    path = "/pages/" + fileName;

    // Loading is requested last, so the page already has its size, callback and path.
    this.notebook.getPageLoader().loadPage(this, true);
  }

  private static long lastCreationDate;

  /**
   * A second call within the same millisecond is pushed forward, e.g. 1000 then 1000 gives 1000
   * and 1001. A clock that steps backwards still yields increasing values, and synchronization
   * stops two threads from sharing one value.
   */
  private static synchronized long nextCreationDate() {
    long now = System.currentTimeMillis();
    if (now <= lastCreationDate) {
      now = lastCreationDate + 1;
    }
    lastCreationDate = now;
    return now;
  }

  protected DrawList createDrawList() {
    return new DrawList(this);
  }

  /**
   * The default is no callback; setRenderer replaces it with the renderer.
   */
  protected ElementCallback createPageCallback() {
    return null;
  }

  /**
   * Stores the list and, if a cache layer exists, points that layer at it.
   */
  protected void onDrawListLoaded(DrawList drawList) {
    NoteUtils.logInfo("Page", "onDrawlistLoaded");
    this.drawList = drawList;
    if (cacheLayer != null) {
      CacheLayer layer = (CacheLayer) cacheLayer;
      layer.setDrawList(this.drawList);
      // fill the cache layer from the loaded strokes when it has none yet
      if (layer.getCachedCount() == 0) {
        // The count comes from the draw list's InkStroke elements.
        layer.setCachedCount(this.drawList.countOf(InkStroke.class));
      }
    }
  }

  /**
   * With null data no fields are read, so size, paths and shading stay unset.
   */
  public Page(JSONObject data, Document notebook, String notebookDir)
      throws JSONException {
    initAttachments();

    pageCallback = createPageCallback();

    if (data != null) {
      readJson(data, notebook, notebookDir);
    }
    // The notebook field is set only after readJson, so reading depends on the parameter alone.
    this.notebook = notebook;

    dirty = false;
    unsaved = false;
  }

  public Page(JsonReader gsonStream, Document notebook,
              String notebookDir)
      throws IOException {
    initAttachments();

    pageCallback = createPageCallback();

    // readStream sets width and height directly without setting sizeSet, so a later setSize2 can
    // still replace them.
    readStream(gsonStream, notebook, notebookDir);
    this.notebook = notebook;

    dirty = false;
    unsaved = false;
  }

  public void setZoom(float zoom) {
    this.zoom = zoom;
  }

  public float getZoom() {
    return zoom;
  }

  public void setSize2(int width, int height) {
    if (!sizeSet) {
      NoteUtils.logInfo("Page", "setSize(" + width + "," + height
          + ") page:" + this);
      this.width = width;
      this.height = height;
      sizeSet = true;
    }
  }

  public void forceSize(int width, int height) {
    sizeSet = false;
    setSize2(width, height);
  }

  /**
   * While a tmp path is set, it wins over the final path.
   */
  public String getStoragePath() {
    return tmpPath == null ? path : tmpPath;
  }

  public String getFileName() {
    return fileName;
  }

  /**
   * The file name is the text after the last '/', so "/pages/123" gives "123". A path with no
   * slash is kept whole, since lastIndexOf returns -1.
   */
  public void setPath(String path) {
    this.path = path;
    int start = this.path.lastIndexOf("/");
    fileName = this.path.substring(start + 1, this.path.length());
    NoteUtils.logInfo("Page", "setPath>>>mFileName:" + fileName
        + ",mPath:" + this.path);
  }

  public void setCacheFile(File cacheIcon) {
    NoteUtils.logInfo("Page", "setCacheLayer:"
        + cacheIcon.getAbsolutePath());
    // The layer name uses the current file name, so the path should be set before this call.
    cacheLayer = new CacheLayer(this, "CacheLayer_" + fileName,
        cacheIcon);
  }

  public ImageElement getCacheLayer() {
    return cacheLayer;
  }

  /**
   * Returns the tmp layer, creating it on first use.
   */
  public ImageElement getTmpLayer() {
    // The file is <noteDir>/.tmp/cache_<fileName>; save() moves it into the cache directory and
    // deleteTmpFiles deletes it.
    if (tmpLayer == null) {
      File f = new File(NoteFileStore.getNoteDir(notebook.getDirectory())
          + "/.tmp/cache_" + fileName);
      tmpLayer = new ImageElement(this, "CacheLayer_tmp_" + fileName, f);
    }
    return tmpLayer;
  }

  /**
   * Sets tmpSaved without writing anything, so the next save() renames whatever files sit at these
   * tmp paths.
   */
  public void useTmpPaths() {
    tmpPath = "/.tmp/" + fileName;
    tmpPreviewPath = "/.tmp/preview_" + fileName;
    tmpThumbnailPath = "/.tmp/thumbnail_" + fileName;
    tmpSaved = true;
  }

  public Document getNotebook() {
    return notebook;
  }

  public long getCreationDate() {
    // A value of 0, which readJson stores when "creation-date" is missing, falls back to the
    // notebook's creation time.
    return creationDate > 0 ? creationDate : notebook.getCreationTime();
  }

  public void initAttachments() {
    attachments = new AttachmentList();
  }

  public DrawList getDrawList() {
    return drawList;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public int getScaledWidth() {
    // With a scale of 1.5 and a width of 800, the result is Math.round(1200.0) = 1200.
    return Math.round(notebook.getScaleFactor() * width);
  }

  public int getScaledHeight() {
    return Math.round(notebook.getScaleFactor() * height);
  }

  public float getShadingLineHeight() {
    // Both shading getters require a shading, which is set only by reading or by onShadingChanged.
    return shading.getLineHeight();
  }

  public int getShadingPaddingTop() {
    return shading.getPaddingTop();
  }

  public Rect getBounds() {
    return new Rect(0, 0, getScaledWidth(), getScaledHeight());
  }

  public Shading getShading() {
    return shading;
  }

  public float getNotebookScale() {
    return notebook.getScaleFactor();
  }

  public String getTextAttachment() {
    // Only the first RecordElement is used; null is returned when there is none.
    List<JsonElement> texts = attachments.getAttachmentsByType(RecordElement.class);
    if (texts.size() < 1)
      return null;
    final RecordElement attach = (RecordElement) texts.get(0);
    return attach.initProperties();
  }

  public String getThumbnailPath() {
    return tmpThumbnailPath == null ? thumbnailPath : tmpThumbnailPath;
  }

  public String getPreviewPath() {
    return tmpPreviewPath == null ? previewPath : tmpPreviewPath;
  }

  public void open() {
    // The opened flag makes repeated calls do nothing. Re-applying the current shading reattaches
    // the page and, once a draw list exists, pushes the background into it.
    if (!opened) {
      NoteUtils.logInfo("Page", "Open page");
      opened = true;
      notebook.getPageLoader().load(this);
      onShadingChanged(shading);
    }
  }

  public void onShadingChanged(Shading shading) {
    // A null shading is ignored. The old shading is detached only when it is a different object,
    // and the new one is attached even if it is unchanged.
    if (shading == null) {
      return;
    }
    if (this.shading != shading && this.shading != null) {
      this.shading.detachPage(this);
    }
    this.shading = shading;
    shading.attachPage(this);

    // With no draw list yet, neither the background nor the listeners are updated; the update is
    // applied when open() re-applies the shading.
    if (drawList != null) {
      drawList.setBackground(this.shading);
      if (shadingListeners != null) {
        for (ShadingListener listener : shadingListeners) {
          listener.onShadingChanged(shading);
        }
      }
    }
  }

  public void applyShading(Shading shading) {
    // Unlike onShadingChanged, this marks the page as modified.
    onShadingChanged(shading);
    setDirty(true);
  }

  public void addAttachment(JsonElement attach) {
    attachments.addAttachment(attach);
    setDirty(true);
  }

  public void removeAttachment(int index) {
    if (attachments.removeAttachment(index)) {
      setDirty(true);
    }
  }

  public List<DrawElement> getDrawItems(Class<?> cls) {
    return drawList.getElementsOf(cls);
  }

  protected void onReset() {
  }

  @Override
  public void writeJson(JSONObject out, Object object, String notebookDir)
      throws JSONException {
    if (opened) {
      NoteUtils.logInfo("FileManager", "save loaded thumbnail:"
          + thumbnailPath);
    }
    // shading, attachments and drawList must all be non-null here; each of them adds its own keys
    // to the same object.
    out.put("width", width);
    out.put("height", height);
    out.put("thumbnail", thumbnailPath);
    out.put("preview", previewPath);
    out.put("vector-stroke", vectorStroke);
    out.put("creation-date", getCreationDate());
    shading.writeJson(out, this, notebookDir);
    attachments.writeJson(out, this, notebookDir);
    NoteUtils.logInfo("FileManager", "page:" + this + " drawlist:"
        + drawList);
    drawList.writeJson(out, this, notebookDir);
  }

  @Override
  public void readJson(JSONObject object, Object notebook, String notebookDir) throws JSONException {
    // width, height, thumbnail and preview are required (getInt and getString throw when they are
    // missing). vector-stroke defaults to false and creation-date to 0.
    setSize2(object.getInt("width"), object.getInt("height"));
    vectorStroke = object.optBoolean("vector-stroke", false);
    // "mark" is optional and defaults to false.
    marked = object.has("mark") ? object.getBoolean("mark") : false;
    thumbnailPath = object.getString("thumbnail");
    previewPath = object.getString("preview");
    attachments = new AttachmentList(object, notebook, notebookDir);
    shading = ShadingFactory.readShading(object, notebookDir);
    creationDate = object.optLong("creation-date", 0);
  }

  @Override
  public void readStream(JsonReader in, Object notebook,
                          String notebookDir) throws IOException {
    in.beginObject();
    // Keys can come in any order, and unknown ones are skipped so that endObject finds the reader
    // at the object's end.
    while (in.hasNext()) {
      String name = in.nextName();
      if (name.equals("shading")) {
        this.shading = ShadingFactory.readShading(in, notebookDir);
      } else if (name.equals("width")) {
        width = in.nextInt();
      } else if (name.equals("height")) {
        height = in.nextInt();
      } else if (name.equals("mark")) {
        marked = in.nextBoolean();
      } else if (name.equals("vector-stroke")) {
        vectorStroke = in.nextBoolean();
      } else if (name.equals("thumbnail")) {
        thumbnailPath = in.nextString();
      } else if (name.equals("preview")) {
        previewPath = in.nextString();
      } else if (name.equals("attachment")) {
        attachments = new AttachmentList(in, notebook, notebookDir);
      } else if (name.equals("creation-date")) {
        creationDate = in.nextLong();
      } else {
        in.skipValue();
      }
    }
    in.endObject();
  }

  @Override
  public void writeStreamTo(JsonWriter out, Object notebook,
                            String notebookDir) throws IOException {
    // The page fields are written first, then shading, attachments and draw list, all inside one
    // JSON object.
    out.beginObject();
    out.name("width").value(width);
    out.name("height").value(height);
    out.name("thumbnail").value(thumbnailPath);
    out.name("preview").value(previewPath);
    out.name("vector-stroke").value(vectorStroke);
    out.name("creation-date").value(getCreationDate());
    shading.writeStreamTo(out, this, notebookDir);
    attachments.writeStreamTo(out, this, notebookDir);
    drawList.writeStreamTo(out, this, notebookDir);
    out.endObject();
  }

  /** A page keeps no image of its own; an image paper draws through its shading. */
  public String getBackgroundImage() {
    return null;
  }

  /**
   * The tmp branch fills in whichever tmp or final paths are missing. The final branch first
   * deletes the tmp files and clears the tmp paths. With file name "123", the defaults are
   * "/thumbnails/123.jpg" and "/preview/123.jpg". The callback is then told the scaled size.
   */
  void updatePaths(boolean isTmp) {
    if (isTmp) {
      if (tmpPreviewPath == null || tmpThumbnailPath == null) {
        tmpPreviewPath = "/.tmp/preview_" + fileName;
        tmpThumbnailPath = "/.tmp/thumbnail_" + fileName;
      }
      if (thumbnailPath == null || previewPath == null) {
        thumbnailPath = "/thumbnails/" + fileName + ".jpg";
        previewPath = "/preview/" + fileName + ".jpg";
      }
    } else {
      deleteTmpFiles();
      tmpThumbnailPath = null;
      tmpPreviewPath = null;
      if (thumbnailPath == null || previewPath == null) {
        thumbnailPath = "/thumbnails/" + fileName + ".jpg";
        previewPath = "/preview/" + fileName + ".jpg";
      }
    }
    if (pageCallback != null) {
      pageCallback.onElementHit(this, getScaledWidth(), getScaledHeight(),
          isTmp);
    }
  }

  /**
   * Set scale factor of the notebook.
   */
  public void setZoomApplied(float f) {
    notebook.setScaleFactor(f);
  }

  /**
   * Render element with specified dimension, it does rendering only when
   * the page is opened and a renderer is set.
   */
  public Bitmap renderBitmap(int width, int height, RectF roi) {
    // Returns null when the page is closed or has no renderer.
    if (opened && renderer != null) {
      return renderer.renderBitmap(width, height, roi);
    }
    return null;
  }

  /**
   * Render current page to bitmap at a third of its size.
   */
  public Bitmap renderPreview(RectF size) {
    // A 900x1200 page renders at 300x400; integer division truncates, so a width of 1000 gives
    // 333.
    return renderBitmap(width / 3, height / 3, size);
  }

  public void close() {
    NoteUtils.logInfo("Page", "Close page mIsOpened:" + opened);
    if (opened) {
      // close() requires a shading while the page is open.
      shading.detachPage(this);
      if (cacheLayer != null) {
        cacheLayer.evictFromCache();
      }
      opened = false;
    }
  }

  public void clearTmp() {
    deleteTmpFiles();
  }

  public void setDirty(boolean isDirty) {
    dirty = isDirty;
    // Any new edit invalidates the tmp copy, so save() writes afresh instead of renaming stale
    // files; setDirty(false) leaves tmpSaved as it is.
    if (dirty && tmpSaved) {
      tmpSaved = false;
    }
  }

  /**
   * Save modified page back to its original storage; pages saved to tmp
   * files are moved from their tmp paths.
   */
  public void save() throws IOException, JSONException {
    // A clean page is not written at all.
    if (isDirty()) {
      NoteUtils.logInfo("Page", "save page");
      if (tmpSaved) {
        // Final paths that are still missing get .png names on this route.
        if (thumbnailPath == null || previewPath == null) {
          thumbnailPath = "/thumbnails/" + fileName + ".png";
          previewPath = "/preview/" + fileName + ".png";
        }

        String notebookDir = notebook.getDirectory();
        String cacheDir = NoteFileStore.getCacheDir(notebookDir);
        JSONObject data = new JSONObject();
        attachments.writeJson(data, this, notebookDir);
        String rootDir = NoteFileStore.getNoteDir(notebookDir);
        // The target directories are created before the renames so that the moves have somewhere
        // to go.
        NoteUtils.createDirectoryIfNotExists(rootDir + "/thumbnails");
        NoteUtils.createDirectoryIfNotExists(rootDir + "/preview");
        new File(rootDir + tmpPath)
            .renameTo(new File(rootDir + path));
        new File(rootDir + tmpPreviewPath)
            .renameTo(new File(rootDir + previewPath));
        new File(rootDir + tmpThumbnailPath)
            .renameTo(new File(rootDir + thumbnailPath));
        // The tmp cache image moves into the cache directory under the page's file name.
        if (tmpLayer != null) {
          NoteUtils.createDirectoryIfNotExists(cacheDir);
          tmpLayer.getFile().renameTo(new File(cacheDir + "/" + fileName));
        }
        tmpThumbnailPath = null;
        tmpPreviewPath = null;
        tmpPath = null;
        tmpLayer = null;
      } else {
        // Clearing the tmp paths first makes getStoragePath and the preview and thumbnail getters
        // return the final paths again.
        updatePaths(false);

        String notebookDir = notebook.getDirectory();
        // The writer is flushed and then closed here.
        JsonWriter out = new JsonWriter(new FileWriter(
            NoteFileStore.getNoteDir(notebookDir) + path));
        try {
          writeStreamTo(out, notebook, notebookDir);
          out.flush();
        } finally {
          out.close();
        }

        zoom = 1.1F;
        unsaved = false;
      }
    }
  }

  void deleteTmpFiles() {
    // The tmp preview and thumbnail paths are assumed to be set together with tmpPath.
    if (tmpPath != null) {
      String notebookDir = notebook.getDirectory();
      String rootDir = NoteFileStore.getNoteDir(notebookDir);
      File srcPage = new File(rootDir + tmpPath);
      File srcPreview = new File(rootDir + tmpPreviewPath);
      File srcThumbnail = new File(rootDir + tmpThumbnailPath);

      srcPage.delete();
      srcPreview.delete();
      srcThumbnail.delete();

      tmpThumbnailPath = null;
      tmpPreviewPath = null;
      tmpPath = null;
      if (tmpLayer != null) {
        tmpLayer.getFile().delete();
        tmpLayer = null;
      }
    }
  }

  public void saveToTmpFiles(boolean async) throws IOException {
    // Skipped once tmpSaved is true. With async false the file is written but tmpSaved stays
    // false, so a later save() rewrites the page instead of renaming these files.
    if (!tmpSaved) {
      NoteUtils.logInfo("Page", "saveToTmpFiles mark " + async);
      updatePaths(true);
      // This is set after updatePaths(true) because that call fills only the preview and thumbnail
      // tmp paths.
      tmpPath = "/.tmp/" + fileName;

      String notebookDir = notebook.getDirectory();
      JsonWriter out = new JsonWriter(new FileWriter(
          NoteFileStore.getNoteDir(notebookDir) + tmpPath));
      try {
        writeStreamTo(out, notebook, notebookDir);
        out.flush();
      } finally {
        out.close();
      }

      zoom = 1.1F;
      unsaved = false;
      if (async) {
        tmpSaved = true;
      }
    }
  }

  public boolean isVectorStroke() {
    return vectorStroke;
  }

  public boolean isMarked() {
    return marked;
  }

  public void setMarked(boolean marked) {
    this.marked = marked;
    setDirty(true);
  }

  public void setMarkedSilently(boolean marked) {
    // Changes the mark without marking the page dirty.
    this.marked = marked;
  }

  public boolean isDirty() {
    return dirty;
  }

  public void setRenderer(PageRenderer renderer) {
    this.renderer = renderer;
    // The renderer also becomes the element callback; passing null keeps the previous callback.
    if (renderer != null) {
      pageCallback = renderer;
    }
  }

  public void addShadingListener(ShadingListener shadingListener) {
    // Duplicates are kept, and each registration is notified separately.
    shadingListeners.add(shadingListener);
  }

}
