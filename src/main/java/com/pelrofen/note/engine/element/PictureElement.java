/*
 * Draw element for an image file placed on the note canvas. A new element decodes the image to
 * size its rect at three quarters of the bitmap, and drawContent decodes it again on each draw and
 * stretches it into the element rect. onTouch2 maps the rect to screen space through the view
 * transform and notebook scale to hit-test touches. Both JSON forms move the image into the
 * resource directory of basePath on write and, on read, resolve the stored name inside that
 * directory while rebuilding the rect and rotate properties.
 */
package com.pelrofen.note.engine.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zenlarel.digitalink.core.InkCanvas;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.storage.NoteFileStore;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureElement extends DrawElement {
    /**
     * Shared by every instance; filtering and anti-aliasing smooth the stretched bitmap.
     */
    private static Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    /**
     * Image source; both write methods repoint it to the location under the resource directory.
     */
    private File file;

    /**
     * Scratch rect: drawContent fills it with the element rect and onTouch2 with that rect mapped
     * to screen space; it stays null until initRectAndMatrix runs.
     */
    private RectF bounds2;

    /**
     * Reused by each onTouch2 call, which resets its contents from the view transform every time.
     */
    private Matrix matrix;

    public PictureElement(JSONObject object, DrawList drawList, String basePath) throws JSONException {
        super(object, drawList, basePath);
    }

    public PictureElement(JsonReader reader, DrawList drawList, String basePath) throws IOException {
        super(reader, drawList, basePath);
    }

    /**
     * The file must already be set before getBitmap runs, because that method reads its path.
     */
    public PictureElement(File file, DrawList drawList) {
        super(drawList);
        this.file = file;
        // The scratch objects must exist before bounds2 is filled at the end of this constructor.
        initRectAndMatrix();
        Bitmap bitmap = getBitmap();
        // A bitmap 800 by 600 gives a rect from (0, 0) to (600, 450); integer division rounds
        // down, so a width of 801 also gives 600.
        this.setRect(0, 0, 3 * bitmap.getWidth() / 4, 3 * bitmap.getHeight() / 4);
        // bounds2 starts as a float copy of the new rect.
        bounds2.set(this.getRectF());
    }

    /**
     * Centers the rect on (x, y) and keeps its size: a 600 by 450 rect moved to (1000, 800) gets
     * left 700 and top 575. The work is done on a copy that is then written back through setRect.
     */
    public void moveTo2(int x, int y) {
        Rect rect = this.getRectCopy();
        rect.offsetTo(x - rect.width() / 2, y - rect.height() / 2);
        NoteUtils.logInfo("PictureElement", "moveTo() left:" + (x - rect.width() / 2) + " top:" + (y - rect.height() / 2));
        this.setRect(rect.left, rect.top, rect.right, rect.bottom);
    }

    private void initRectAndMatrix() {
        bounds2 = new RectF();
        matrix = new Matrix();
    }

    /**
     * Decodes the image bounded by the smaller of the canvas raw and scaled dimensions; the second
     * bound is a pixel count, the canvas area.
     */
    public Bitmap getBitmap() {
        int w = Math.min(this.getDrawList().getNoteCanvas().getWidth(), this.getDrawList().getNoteCanvas().getScaledWidth());
        int h = Math.min(this.getDrawList().getNoteCanvas().getHeight(), this.getDrawList().getNoteCanvas().getScaledHeight());
        // With a canvas 1200 wide scaled to 900 and 1600 high scaled to 1200, this passes 900 and
        // 900 times 1200, which is 1,080,000.
        return style.getBitmap(file.getAbsolutePath(), w, w * h);
    }

    @Override
    public boolean drawsOnInkCanvas() {
        // Returning false keeps the picture off the ink canvas; drawContent paints it on the plain
        // Canvas.
        return false;
    }

    @Override
    public void drawContent(Canvas canvas, InkCanvas inkCanvas, ViewTransform transform) {
        // Recomputed on every draw, since onTouch2 leaves the screen-space bounds in bounds2.
        bounds2.set(this.getRectF());
        // A null canvas draws nothing, though bounds2 has already been refreshed.
        if (canvas != null) {
            Bitmap bitmap = getBitmap();
            // Null and recycled bitmaps are skipped, since drawing a recycled bitmap throws.
            if (bitmap != null && !bitmap.isRecycled()) {
                NoteUtils.logInfo("PictureElement", "onDraw drawBitmap mDrawRect:" + getRectF());
                // A null source rect scales the whole bitmap into bounds2.
                canvas.drawBitmap(bitmap, null, bounds2, paint);
            }
        }
    }

    /**
     * Maps the rect to screen space into bounds2; it only hits on DOWN or MOVE.
     */
    @Override
    public boolean onTouch2(MotionEvent event, InkCanvas inkCanvas, ViewTransform transform) {
        // The notebook scale is applied before the view transform: a rect point (100, 50) with
        // scale 2 and a transform that translates by (10, 10) lands at (210, 110).
        matrix.set(transform.matrix);
        float scale = this.getDrawList().getNoteCanvas().getNotebookScale();
        matrix.preScale(scale, scale);
        matrix.mapRect(bounds2, this.getRectF());
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                return bounds2.contains(event.getX(), event.getY());
            default:
                return false;
        }
    }

    @Override
    public void logState(String tag) {
        NoteUtils.logInfo(tag, "mFilePath: " + file.getAbsolutePath());
    }

    @Override
    public boolean isBackground() {
        return false;
    }

    @Override
    public void writeJson(JSONObject object, Object owner, String basePath) throws JSONException {
        // Only the file name is stored; reading rebuilds the full path from the resource directory
        // of basePath.
        object.put("type", "picture");
        object.put("src", file.getName());
        File toDir = new File(NoteFileStore.getResourceDir(basePath), file.getName());
        toDir.getParentFile().mkdirs();
        // Moves the image into the resource directory, which mkdirs has just created; the field
        // then points at that location.
        file.renameTo(toDir);
        file = toDir;
        NoteUtils.logInfo("PictureElement", "finish mFilePath:" + file.getAbsolutePath());
        // The rect and rotate properties add their own keys to the same object, the keys readJson
        // reads back.
        this.getRectProperty().writeJson(object, this, basePath);
        this.getRotateProperty().writeJson(object, this, basePath);
    }

    @Override
    public void readJson(JSONObject object, Object owner, String basePath) throws JSONException {
        // This path does not pass through the File constructor, so the scratch objects are created
        // here.
        initRectAndMatrix();
        String filename = object.getString("src");
        // RectElement and RotateElement each read their own keys from the same object.
        this.putProperty(new RectElement(object, this, basePath));
        this.putProperty(new RotateElement(object, this, basePath));
        String dirPath = NoteFileStore.getResourceDir(basePath);
        try {
            // An IOException from the containment check is rethrown as JSONException to fit this
            // method's signature.
            file = resolveResource(dirPath, filename);
        } catch (IOException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Rejects names that resolve outside dirPath: canonical paths collapse '..' and symbolic
     * links, so 'a.png' passes while '../x.png' throws. The added separator keeps a sibling such
     * as 'res2' from matching the prefix 'res'.
     */
    private static File resolveResource(String dirPath, String name) throws IOException {
        File target = new File(dirPath, name);
        String base = new File(dirPath, ".").getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        if (!target.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid resource name: " + name);
        }
        return target;
    }

    @Override
    public void writeStreamTo(JsonWriter writer, Object owner, String basePath) throws IOException {
        // Writes type and then a content object holding src plus the rect and rotate keys;
        // readStream reads the same keys from that object.
        writer.name("type").value("picture");
        writer.name("content");
        writer.beginObject();
        writer.name("src").value(file.getName());
        File toDir = new File(NoteFileStore.getResourceDir(basePath), file.getName());
        toDir.getParentFile().mkdirs();
        // Same move as in writeJson; the field is repointed afterwards.
        file.renameTo(toDir);
        file = toDir;
        this.getRectProperty().writeStreamTo(writer, this, basePath);
        this.getRotateProperty().writeStreamTo(writer, this, basePath);
        writer.endObject();
    }

    @Override
    public void readStream(JsonReader reader, Object owner, String basePath) throws IOException {
        // Missing keys keep these defaults, so an entry without width or height yields an empty
        // rect at (left, top), and one without rotate-degree yields 0.
        int left = 0, top = 0, width = 0, height = 0;
        float degree = 0;
        initRectAndMatrix();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if ("src".equals(key)) {
                String dirPath = NoteFileStore.getResourceDir(basePath);
                // The name is resolved inside the resource directory; one that escapes it throws
                // IOException.
                file = resolveResource(dirPath, reader.nextString());
            } else if ("left".equals(key)) {
                left = reader.nextInt();
            } else if ("top".equals(key)) {
                top = reader.nextInt();
            } else if ("width".equals(key)) {
                width = reader.nextInt();
            } else if ("height".equals(key)) {
                height = reader.nextInt();
            } else if ("rotate-degree".equals(key)) {
                degree = (float) reader.nextDouble();
            } else {
                // Unknown keys are skipped so the reader stays positioned on the next name.
                reader.skipValue();
            }
        }
        // Width and height become right and bottom: left 10, top 20, width 300 and height 200 give
        // (10, 20, 310, 220).
        this.putProperty(new RectElement(left, top, left + width, top + height));
        this.putProperty(new RotateElement(degree));
        // Closes the content object opened by beginObject above.
        reader.endObject();

    }

    @Override
    public boolean isResizable() {
        return true;
    }
}
