/*
 * On each visible-bounds change, updates both scroll indicators (but only once panelBounds is set)
 * and the preview's clip. It refreshes the draw view while zooming, unless an animation or a move
 * is in progress.
 */
package com.pelrofen.view.util;

import android.graphics.Rect;

import com.pelrofen.note.engine.view.RectBoundsCallback;

class LineWritingVisibleRectListener implements RectBoundsCallback {

    final LineDrawController panel;

    LineWritingVisibleRectListener(LineDrawController panel) {
        this.panel = panel;
    }

    @Override
    public void onBoundsChange(Rect rect) {
        if (panel.panelBounds != null) {
            panel.horizontalScroll.setRects(rect, panel.panelBounds);
            panel.verticalScroll.setRects(rect, panel.panelBounds);
        }
        panel.previewView.setClipRect(rect);
        if (!panel.animating && !panel.moving && panel.lineDrawView.isZooming()) {
            panel.drawView.refresh();
        }
    }
    
}
