/*
 * Changes the line board's size from startSize to endSize over duration milliseconds: its width
 * when the panel is horizontal, its height otherwise. start2 applies the start size, notifies the
 * callback and hands off to a timer that ticks every 20 ms. The timer reads this object's panel,
 * sizes, duration and callback on every tick, so they must be set before start2.
 */
package com.pelrofen.view.util;

import android.widget.RelativeLayout;

class LineWritingPanelResizer {

    final LineDrawController panel;

    public LineWritingPanelResizer(LineDrawController panel, int startSize, int endSize) {
        this.panel = panel;
        this.startSize = startSize;
        this.endSize = endSize;
    }

    /**
     * Milliseconds. It is passed to the timer and used as the divisor of each tick's
     * interpolation, so set it before start2.
     */
    int duration;

    int endSize;

    int startSize;

    LineWritingAnimationCallback callback;
    

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCallback(LineWritingAnimationCallback callback) {
        this.callback = callback;
    }

    public void start2() {
        RelativeLayout.LayoutParams boardParams = (RelativeLayout.LayoutParams)
                panel.lineBoard.getLayoutParams();
        if (panel.horizontal) {
            // The drawing group gets what remains of the panel after the board and toolMargin, so
            // board, group and margin add up to getPanelSize().
            boardParams.width = startSize;
            ((RelativeLayout.LayoutParams) panel.drawGroup.getLayoutParams()).width =
                    panel.getPanelSize() - startSize - panel.toolMargin;
        } else {
            boardParams.height = startSize;
            ((RelativeLayout.LayoutParams) panel.drawGroup.getLayoutParams()).height =
                    panel.getPanelSize() - startSize - panel.toolMargin;
        }
        // The callback is optional; without one the resize still runs, just with no start,
        // progress or end hooks.
        if (callback != null) {
            callback.onAnimationStart();
        }
        new LineWritingResizeTimer(this, duration, 20).start();
    }
    
}
