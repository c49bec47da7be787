package com.pelrofen.note.engine.view;

import android.graphics.Canvas;

/**
 * @Description: Defines drawable layers to be included in the drawing process
 */
public interface DrawableLayer {

    /**
     * Draws this layer onto the given canvas.
     */
    void drawOn(Canvas canvas);
    void setListener(ViewportListener listener);
}
