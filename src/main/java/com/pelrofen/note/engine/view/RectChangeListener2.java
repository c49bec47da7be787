/*
 * On a bounds change, updates both scroll bars with the new visible rect and the document bounds
 * when a document is loaded. It then reports the rect's width and height to the optional
 * sizeListener.
 */
package com.pelrofen.note.engine.view;

import android.graphics.Rect;

class RectChangeListener2 implements RectBoundsCallback {

    final GLDrawBoard that;

    RectChangeListener2(GLDrawBoard ctx) {
        this.that = ctx;
    }
    @Override
    public void onBoundsChange(Rect matrix) {
        if (that.noteDocument != null) {
            that.horizontalScrollBar.setRects(matrix, that.noteDocument.getBounds());
            that.verticalScrollBar.setRects(matrix, that.noteDocument.getBounds());
        }
        if (that.sizeListener != null) {
            that.sizeListener.onSizeChanged(matrix.width(), matrix.height());
        }
    }
}
