package com.pelrofen.note.engine.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.document.PageRenderer;
import com.pelrofen.note.engine.storage.NoteFileStore;

/**
 * Renders the draw view's page for previews, and saves its ink layer, preview and thumbnail when
 * the page is saved.
 */
class RendererListener implements PageRenderer {
    final DrawView view;

    RendererListener(DrawView view) {
        this.view = view;
    }

    /** The page as the view shows it, content and ink, scaled into the given size. */
    @Override
    public Bitmap renderBitmap(int width, int height, RectF pageBounds) {
        // With no cached page there is nothing to render, and onElementHit saves nothing.
        if (view.cacheBitmap == null || view.cacheBitmap.isRecycled()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect src = new Rect();
        // The same page rect, rounded, cuts the page out of both layers.
        view.pageRect.round(src);
        Rect dst = new Rect(0, 0, width, height);
        canvas.drawBitmap(view.cacheBitmap, src, dst, NoteUtils.mPaint);
        if (view.baseBitmap != null && !view.baseBitmap.isRecycled()) {
            // Ink goes on top of the page content.
            canvas.drawBitmap(view.baseBitmap, src, dst, NoteUtils.mPaint);
        }
        if (pageBounds != null) {
            pageBounds.set(dst);
        }
        return bitmap;
    }

    /**
     * Saves the ink layer (to the tmp layer for a tmp save, else to the note's cache), then the
     * preview as JPEG and a thumbnail a third of its size.
     */
    @Override
    public boolean onElementHit(Page page, int width, int height, boolean tempPage) {
        // Made first; if it is null, the method returns before any file is written.
        Bitmap preview = renderBitmap(width, height, null);
        if (preview == null) {
            return false;
        }
        String noteDir = page.getNotebook().getDirectory();
        if (view.baseBitmap != null && !view.baseBitmap.isRecycled()) {
            Bitmap ink = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Rect src = new Rect();
            view.pageRect.round(src);
            new Canvas(ink).drawBitmap(view.baseBitmap, src, new Rect(0, 0, width, height), NoteUtils.mPaint);
            if (tempPage) {
                // A tmp save writes to the page's tmp layer file, not to the cache.
                NoteUtils.saveBitmap(ink, page.getTmpLayer().getFile().getAbsolutePath(), Bitmap.CompressFormat.PNG);
            } else {
                String cacheDir = NoteFileStore.getCacheDir(noteDir);
                // The cache directory is made on demand before the PNG goes into it.
                NoteUtils.createDirectoryIfNotExists(cacheDir);
                NoteUtils.saveBitmap(ink, cacheDir + "/" + page.getFileName(), Bitmap.CompressFormat.PNG);
            }
            ink.recycle();
        }
        String dataDir = NoteFileStore.getNoteDir(noteDir);
        NoteUtils.saveBitmap(preview, dataDir + page.getPreviewPath(), Bitmap.CompressFormat.JPEG);
        // width and height must be at least 3, or the thumbnail size is 0. Example: a 900x1200
        // preview gives a 300x400 thumbnail.
        Bitmap thumbnail = Bitmap.createScaledBitmap(preview, width / 3, height / 3, true);
        NoteUtils.saveBitmap(thumbnail, dataDir + page.getThumbnailPath(), Bitmap.CompressFormat.JPEG);
        // The preview is recycled only after the thumbnail has been scaled from it.
        preview.recycle();
        thumbnail.recycle();
        return true;
    }
}
