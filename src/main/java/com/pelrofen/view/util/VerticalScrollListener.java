/*
 * Moves the line-writing draw view up or down when its vertical fast-scroll bar is dragged, then
 * redraws it.
 */
package com.pelrofen.view.util;

import com.pelrofen.audio.CommonUtil;
import com.pelrofen.note.engine.view.ScrollListener;

class VerticalScrollListener implements ScrollListener {
    @Override
    public void scrollBy(int direction, float delta) {
        CommonUtil.logInfo("PadDrawController", "FastScrollView Ver Move:" + delta);
        // The delta is truncated to an int and negated, so the content pans opposite to the bar's
        // movement, and the horizontal offset stays zero.
        owner.lineDrawView.translateByMode(direction, 0, -(int) delta);
        owner.lineDrawView.refresh();
    }

    final LineDrawController owner;

    VerticalScrollListener(LineDrawController owner) {
        this.owner = owner;
    }
}
