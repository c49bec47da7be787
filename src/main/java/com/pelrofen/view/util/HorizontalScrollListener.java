/*
 * Pans the line-writing draw view sideways when its horizontal fast-scroll bar is dragged, then
 * redraws it.
 */
package com.pelrofen.view.util;

import com.pelrofen.audio.CommonUtil;
import com.pelrofen.note.engine.view.ScrollListener;

class HorizontalScrollListener implements ScrollListener {
    @Override
    public void scrollBy(int direction, float delta) {
        CommonUtil.logInfo("PadDrawController", "FastScrollView Hor Move:" + delta);
        // The delta is truncated to an int and negated, so the content pans opposite to the bar's
        // movement, and the vertical offset stays zero.
        owner.lineDrawView.translateByMode(direction, -(int) delta, 0);
        owner.lineDrawView.refresh();
    }

    final LineDrawController owner;

    HorizontalScrollListener(LineDrawController owner) {
        this.owner = owner;
    }
}
