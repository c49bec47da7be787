/*
 * Reacts to view bounds changes in three ways: it updates both scroll indicators with the view and
 * page bounds, schedules a layout refresh on the worker handler while zooming, and passes the new
 * size to the zoom listener.
 */
package com.pelrofen.note.engine.view;

import android.graphics.Rect;

/**
 * @Description: Handles Engine layout updates
 */
class LayoutHandler implements RectBoundsCallback {

    final NewDrawViewGroup group;

    LayoutHandler(NewDrawViewGroup group) {
        this.group = group;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        // Without a page there are no page bounds, so the scroll indicators keep their previous
        // rectangles.
        if (group.page != null) {
            group.horizontalScroll.setRects(bounds, group.page.getBounds());
            group.verticalScroll.setRects(bounds, group.page.getBounds());
        }
        if (group.moveableView.isZooming()) {
            // onRefreshStart is sent before the task is posted, so the listener always hears of
            // the start before LayoutRefreshTask reports onRefreshDone.
            if (group.drawView.touchListenerField != null) {
                group.drawView.touchListenerField.onRefreshStart();
            }
            group.drawView.workerHandler.post(new LayoutRefreshTask(this));
        }

        if (group.zoomListener != null) {
            group.zoomListener.onSizeChanged(bounds.width(), bounds.height());
        }
    }
}
