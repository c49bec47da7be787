/*
 * Produces page previews and saved thumbnails from the draw view's page bitmap and the GL ink
 * canvas contents. Both methods do work only while view.loaded is false. renderBitmap scales the
 * page bitmap into a new bitmap and draws the canvas content over it. When zoomed in, it also
 * outlines the visible area and reports that area in pageBounds. onElementHit puts the same two
 * layers together at full size and writes PNG and JPEG files for the page.
 */
package com.pelrofen.note.engine.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.document.PageRenderer;
import com.pelrofen.note.engine.storage.NoteFileStore;

/**
 * 缩略图提供器
 */
class ThumbnailProvider implements PageRenderer {

    ThumbnailProvider(GLDrawView ctx) {
        this.view = ctx;
    }

    final GLDrawView view;

    @Override
    public Bitmap renderBitmap(int maxWidth, int maxHeight,
            RectF pageBounds) {
        NoteUtils.logInfo("GLDrawView", "getPagePreview");
        Bitmap bitmap = null;
        // Returns null while loaded is true, so callers get no preview in that state.
        if (view.loaded) {
            return bitmap;
        }
        bitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
        Canvas tmp = new Canvas(bitmap);
        // The whole page is scaled into the preview, so a 1000x1400 page drawn into 200x280 is
        // scaled by 0.2 on each axis.
        Rect src = new Rect(0, 0, ((GLDrawView) view).pageWidth,
                ((GLDrawView) view).pageHeight);
        Rect dst = new Rect(0, 0, maxWidth, maxHeight);
        tmp.drawBitmap(((GLDrawView) view).bitmap, src, dst, NoteUtils.mPaint);
        Bitmap b = Bitmap.createBitmap(maxWidth, maxHeight,
                Bitmap.Config.ARGB_8888);
        // getCanvasContent fills b, which is drawn unscaled at 0,0 over the scaled page bitmap.
        view.inkCanvas.getCanvasContent(b);
        tmp.drawBitmap(b, 0, 0, NoteUtils.mPaint);
        b.recycle();
        if (view.viewState.scale > 1.0f) {
            // Inverting the view matrix maps screen to page coordinates, and postScale then maps
            // page to preview. The screen rect therefore becomes the visible area in preview
            // pixels; for example, page width 1000 and maxWidth 200 give scx 0.2.
            view.viewState.matrix.invert(view.matrix);
            float scx = 1.0f * maxWidth / ((GLDrawView) view).pageWidth;
            float scy = 1.0f * maxHeight / ((GLDrawView) view).pageHeight;
            view.matrix.postScale(scx, scy);
            view.tempRect.set(0, 0, view.getWidth(), view.getHeight());
            view.matrix.mapRect(view.tempRect);

            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(0x909ACD32);
            mPaint.setAlpha(160);
            float strokeWidth = 3;
            mPaint.setStrokeWidth(strokeWidth);
            mPaint.setStyle(Paint.Style.STROKE);
            // Left, right and top are inset by half the 3 px stroke, which is 1.5 px.
            view.tempRect.left += strokeWidth / 2;
            view.tempRect.right -= strokeWidth / 2;
            view.tempRect.top += strokeWidth / 2;
            tmp.drawRect(view.tempRect, mPaint);
            // pageBounds is optional; when given, it receives the outlined rect in preview pixels.
            if (pageBounds != null) {
                pageBounds.set(view.tempRect);
            }
        }
        return bitmap;
    }

    @Override
    public boolean onElementHit(Page page, int width, int height,
            boolean tempPage) {
        boolean result = false;
        if (!view.loaded) {
            NoteUtils.logInfo("GLDrawView", "generate thumbnail start");
            Bitmap b = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            Canvas tmp = new Canvas(b);
            // While an element is selected, the page bitmap is redrawn before it is copied.
            if (((GLDrawView) view).selected) {
                view.redrawCanvas(((GLDrawView) view).canvas,
                        view.inkCanvas, false, true, view.viewState);
            }
            tmp.drawBitmap(((GLDrawView) view).bitmap, 0, 0,
                    NoteUtils.mPaint);
            Bitmap c = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            view.inkCanvas.getCanvasContent(c);
            // The canvas layer alone is saved as PNG. For a temp page it goes to the temp layer
            // file, and otherwise to the notebook cache directory under the page file name.
            if (tempPage) {
                NoteUtils.saveBitmap(c, page.getTmpLayer()
                        .getFile().getAbsolutePath(), Bitmap.CompressFormat.PNG);
            } else {
                String cacheDir = NoteFileStore.getCacheDir(page.getNotebook().getDirectory());
                NoteUtils.createDirectoryIfNotExists(cacheDir);
                NoteUtils.saveBitmap(c,
                        cacheDir + "/" + page.getFileName(),
                        Bitmap.CompressFormat.PNG);
            }
            // The canvas layer drawn over the page bitmap becomes the JPEG preview and a thumbnail
            // at one third of its size.
            tmp.drawBitmap(c, 0, 0, NoteUtils.mPaint);
            c.recycle();
            String dataDir = NoteFileStore.getNoteDir(page.getNotebook().getDirectory());
            String thumbnailPath = dataDir + page.getThumbnailPath();
            NoteUtils.saveBitmap(b, dataDir
                    + page.getPreviewPath(), Bitmap.CompressFormat.JPEG);
            // width / 3 is integer division, so a 1000 by 1400 page gives a 333 by 466 thumbnail.
            Bitmap thumbnailBitmap = Bitmap.createScaledBitmap(b, width / 3,
                    height / 3, true);
            NoteUtils.saveBitmap(thumbnailBitmap, thumbnailPath, Bitmap.CompressFormat.JPEG);
            b.recycle();
            thumbnailBitmap.recycle();
            NoteUtils.logInfo("GLDrawView", "generate thumbnail end");
            // true means the files were written; false means loaded was set and nothing ran.
            result = true;
        }
        return result;
    }
}
