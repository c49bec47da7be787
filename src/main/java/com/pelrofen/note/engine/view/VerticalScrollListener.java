/*
 * Turns a vertical scroll bar drag into a view translation along y, with the sign of len flipped
 * and the value truncated to int.
 */
package com.pelrofen.note.engine.view;

class VerticalScrollListener implements ScrollListener {
    VerticalScrollListener(GLDrawBoard ctx) {
        this.that = ctx;
    }
    final GLDrawBoard that;

    @Override
    public void scrollBy(int type, float len) {
        that.drawView.translateView(type, 0, -(int) len);
    }
}
