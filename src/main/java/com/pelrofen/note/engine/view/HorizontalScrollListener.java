/*
 * Turns a horizontal scroll bar drag into a view translation along x, with the sign of len flipped
 * and the value truncated to int.
 */
package com.pelrofen.note.engine.view;

class HorizontalScrollListener implements ScrollListener {
    HorizontalScrollListener(GLDrawBoard ctx) {
        this.that = ctx;
    }

    final GLDrawBoard that;

    @Override
    public void scrollBy(int type, float len) {
        that.drawView.translateView(type, -(int) len, 0);
    }
}
