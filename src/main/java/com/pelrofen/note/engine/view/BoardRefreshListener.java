/*
 * Forwards viewport events from the draw view to the board's optional viewportListener, checking
 * it for null on each call. Toggle and scale changes first post a redraw of the scroll bar layer,
 * so the bars are redrawn even when no outer listener is set.
 */
package com.pelrofen.note.engine.view;

class BoardRefreshListener implements ViewportListener {
    BoardRefreshListener(GLDrawBoard ctx) {
        this.that = ctx;
    }

    final GLDrawBoard that;

    @Override
    public void onReset() {
        if (that.viewportListener != null) {
            that.viewportListener.onReset();
        }
    }

    @Override
    public void onScrolled(int dir, int dx, int dy) {
        if (that.viewportListener != null) {
            that.viewportListener.onScrolled(dir, dx, dy);
        }
    }

    @Override
    public void onToggled(boolean open, float scale) {
        // postInvalidate may be called from a non-UI thread, unlike invalidate.
        that.scrollBarLayer.postInvalidate();
        if (that.viewportListener != null) {
            that.viewportListener.onToggled(open, scale);
        }
    }

    @Override
    public void onScaleChanged(float scale, boolean finish) {
        that.scrollBarLayer.postInvalidate();
        if (that.viewportListener != null) {
            that.viewportListener.onScaleChanged(scale, finish);
        }
    }
}
