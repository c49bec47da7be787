/*
 * Sets up the GL ink canvas for a page of the given width and height. It recycles the old canvas,
 * initialises the canvas at the surface frame size and applies the vector stroke and background
 * settings. On first use it creates the page bitmap and its canvas. It then records the page size,
 * updates the matrix and posts two follow-ups to the main handler: PostInitRunnable to notify the
 * draw listener and, 10 ms later, ClearBackgroundRunnable.
 */
package com.pelrofen.note.engine.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;

import com.pelrofen.note.engine.NoteUtils;

class InitCanvasRunnable implements Runnable {
    private final int width;
    private final int height;

    InitCanvasRunnable(GLDrawView ctx, int width, int height) {
        this.view = ctx;
        this.width = width;
        this.height = height;
    }

    final GLDrawView view;

    @Override
    public void run() {
        // Does nothing without an ink canvas or with a zero or negative page size. When glInit
        // returns false, every later step is skipped as well.
        if (view.inkCanvas != null && width > 0 && height > 0) {

            Rect rect = view.getHolder().getSurfaceFrame();

            view.inkCanvas.recycleCanvas();

            boolean inited = view.inkCanvas.glInit(rect.width(),
                    rect.height(), width, height, view.displayMetrics);
            if (inited) {
                view.inkCanvas.enableVectorStroke(((GLDrawView) view).vectorStroke);
                NoteUtils.logInfo("GLDrawView", "inkCanvas init success");
                if (((GLDrawView) view).backgroundDrawable != null
                        && ((GLDrawView) view).backgroundDrawable.getBitmap() != null) {
                    // The background tiles only when its X tile mode is REPEAT.
                    view.inkCanvas.setBackground(
                            ((GLDrawView) view).backgroundDrawable
                                    .getBitmap(),
                            ((GLDrawView) view).backgroundDrawable
                                    .getTileModeX() == Shader.TileMode.REPEAT);
                    view.requestRender();
                }

                // The bitmap is created only when it is absent; a later run reuses the existing
                // bitmap and canvas as they are.
                if (((GLDrawView) view).bitmap == null) {
                    ((GLDrawView) view).bitmap = Bitmap.createBitmap(width, height,
                            Bitmap.Config.ARGB_8888);
                    ((GLDrawView) view).bitmap.eraseColor(0);
                    ((GLDrawView) view).canvas = new Canvas(((GLDrawView) view).bitmap);
                    ((GLDrawView) view).canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                            Paint.ANTI_ALIAS_FLAG));
                }

                ((GLDrawView) view).pageWidth = width;
                ((GLDrawView) view).pageHeight = height;

                view.updateMatrix();

                view.mainHandler.post(new PostInitRunnable(this));
                view.mainHandler.postDelayed(new ClearBackgroundRunnable(this), 10);
            }
        }
    }
}
