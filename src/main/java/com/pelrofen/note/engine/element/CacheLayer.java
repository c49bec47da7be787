/*
 * Paints this image element's thumbnail over the whole view on the InkCanvas while cachedCount is
 * positive, and is never saved: all four serialization methods do nothing.
 */
package com.pelrofen.note.engine.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zenlarel.digitalink.core.InkCanvas;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.document.Page;

import java.io.File;

import org.json.JSONObject;

public class CacheLayer extends ImageElement {
    protected int cachedCount = 0;

    /**
     * Both rects are reused by every drawContent call rather than allocated for each frame.
     */
    private Rect screenRect = new Rect();
    private Rect bitmapRect = new Rect();

    public CacheLayer(Page page, String name, File path) {
        super(page, name, path);
    }

    @Override
    public void writeJson(JSONObject obj, Object parent, String dataPath) {
        // CacheLayer is not serialized
    }

    @Override
    public void readJson(JSONObject obj, Object parent, String dataPath) {
        // CacheLayer is not serialized
    }

    @Override
    public void writeStreamTo(JsonWriter w, Object parent, String dataPath) {
        // CacheLayer is not serialized
    }

    @Override
    public void readStream(JsonReader jr, Object parent, String dataPath) {
        // CacheLayer is not serialized
    }

    @Override
    public boolean drawsOnInkCanvas() {
        return true;
    }

    @Override
    public void drawContent(Canvas c, InkCanvas ik, ViewTransform vt) {
        // Nothing is drawn until a positive count has been set, or while the InkCanvas has no
        // backing canvas.
        if (cachedCount > 0 && ik.mCanvas != null) {
            NoteUtils.logInfo("CacheLayer", "draw cache layer");
           Bitmap thumb = getThumbnail();
            bitmapRect.set(0, 0, thumb.getWidth(), thumb.getHeight());
            // The whole thumbnail is stretched to the full view size, so a thumbnail of another
            // size is scaled; for example, 500x400 onto a 1000x800 view is drawn at double size.
            screenRect.set(0, 0, ViewTransform.getWidth(), ViewTransform.getHeight());
            ik.mCanvas.drawBitmap(thumb, bitmapRect, screenRect, NoteUtils.mPaint);
        }
    }

    /**
     * A count of 0 or less turns drawing off again.
     */
    public void setCachedCount(int drawEventCount) {
        NoteUtils.logInfo("CacheLayer", "setCachedCount " + drawEventCount);
        this.cachedCount = drawEventCount;
    }

    public void setDrawList(DrawList drawList) {
        this.drawList = drawList;
    }

    public int getCachedCount() {
        return cachedCount;
    }
}
