/*
 * Handler callback that runs cache and redraw work chosen by message code. Codes 99 and 100
 * refresh the ink canvas cache, with and without the true flag. Code 102 refreshes the redraw
 * cache for a Matrix in message.obj, but only with vector strokes. Code 101 paints the page
 * background into the bitmap and queues ResetCacheRunnable. Code 103 uploads cache layer
 * thumbnails, redraws the canvas and queues RedrawRunnable. Unknown codes return false, so the
 * Handler's own handleMessage runs.
 */
package com.pelrofen.note.engine.view;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.element.CacheLayer;

class RenderHandler implements Handler.Callback {
    RenderHandler(GLDrawView ctx) {
        this.view = ctx;
    }

    final GLDrawView view;

    @Override
    public boolean handleMessage(Message message) {
        boolean handled = true;
        switch (message.what) {
        case 99:
            view.inkCanvas.refreshCache(true);
            break;
        case 100:
            view.inkCanvas.refreshCache();
            break;
        case 101: {
            NoteUtils.logInfo("GLDrawView", "reload");
            try {
                // Uses the pending drawable once if one is set, or else loads the resource whose
                // id is frameCount. The drawable is cleared afterwards, so later reloads use the
                // resource.
                Drawable background;
                if (((GLDrawView) view).drawable != null) {
                    background = ((GLDrawView) view).drawable;
                } else {
                    background = view.getResources()
                            .getDrawable(((GLDrawView) view).frameCount);
                }
                if (background != null) {
                    background.setBounds(0, 0, ((GLDrawView) view).pageWidth,
                            ((GLDrawView) view).pageHeight);
                    background.draw(((GLDrawView) view).canvas);
                }
                ((GLDrawView) view).drawable = null;
            } catch (Exception e) {
                // A failure while painting the background is only printed; the cache reset below
                // still runs.
                e.printStackTrace();
            }
            // ResetCacheRunnable later sends code 103 to the worker handler, so a 101 reload
            // continues into the 103 redraw.
            view.pendingTasks.add(new ResetCacheRunnable(this));
            view.requestRender();
        }
            break;
        case 102:
            if (((GLDrawView) view).vectorStroke) {
                // The cast assumes the sender put a Matrix in message.obj for code 102.
                Matrix matrix = (Matrix) message.obj;
                view.inkCanvas.refreshRedrawCache(matrix);
            }
            break;
        case 103: {
            CacheLayer layer = (CacheLayer) view.drawList
                    .getNoteCanvas().getCacheLayer();
            if (layer != null) {
                view.inkCanvas.uploadRedrawCache(layer.getThumbnail(),
                        layer.getCachedCount());
                view.inkCanvas.uploadScaleCache(layer.getThumbnail(),
                        layer.getCachedCount());
            }
            view.redrawCanvas(((GLDrawView) view).canvas,
                    view.inkCanvas, true, !((GLDrawView) view).selected, view.viewState);
            view.pendingTasks.add(new RedrawRunnable(this));
            // Clearing loaded lets ThumbnailProvider run, since both of its methods work only
            // while loaded is false.
            view.loaded = false;
            view.requestRender();
        }
            break;
        default:
            handled = false;
            break;
        }
        return handled;
    }
}
