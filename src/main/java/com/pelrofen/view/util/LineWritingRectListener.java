/*
 * Forwards each rectangle change reported by the engine to the line draw view as its move
 * rectangle.
 */
package com.pelrofen.view.util;

import android.graphics.RectF;

import com.pelrofen.note.engine.view.RectCallback;

class LineWritingRectListener implements RectCallback {

    final LineDrawController panel;
    
    LineWritingRectListener(LineDrawController panel) {
        this.panel = panel;
    }

    @Override
    public void onRectChanged(RectF rectf) {
        panel.lineDrawView.setMoveRect(rectf);
    }
    
}
