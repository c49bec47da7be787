/*
 * Passes each changed rect directly to the draw view as its content rect, with no checks in
 * between.
 */
package com.pelrofen.note.engine.view;

import android.graphics.RectF;

class ViewportRectListener implements RectCallback {
    ViewportRectListener(GLDrawBoard ctx) {
        this.that = ctx;
    }

    final GLDrawBoard that;

    @Override
    public void onRectChanged(RectF rect) {
        that.drawView.setContentRect(rect);

    }
}
