/*
 * Counts down a resizer's duration. On each tick it moves the board size linearly from startSize
 * toward endSize, gives the drawing group the remaining panel space, requests a layout and reports
 * progress. onFinish snaps the board to exactly endSize and reports the end. The last tick seldom
 * falls at zero remaining time, so without onFinish the board would stop short.
 */
package com.pelrofen.view.util;

import android.os.CountDownTimer;
import android.widget.RelativeLayout;

class LineWritingResizeTimer extends CountDownTimer {

    final LineWritingPanelResizer resizer;

    LineWritingResizeTimer(LineWritingPanelResizer resizer, long millisInFuture,
            long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.resizer = resizer;
    }


    @Override
    public void onTick(long millisUntilFinished) {
        RelativeLayout.LayoutParams boardParams = (RelativeLayout.LayoutParams)
                resizer.panel.lineBoard.getLayoutParams();
        if (resizer.panel.horizontal) {
            // Example: with startSize 100, endSize 400, duration 1000 and 750 ms left, the result
            // is 400 - 300*750/1000 = 175. The product is a long because millisUntilFinished is a
            // long, so it cannot overflow int before the division. A shrink works the same way
            // with a negative difference.
            boardParams.width = (int) (resizer.endSize - (resizer.endSize - resizer.startSize)
                    * millisUntilFinished / resizer.duration);
            ((RelativeLayout.LayoutParams) resizer.panel.drawGroup.getLayoutParams()).width =
                    resizer.panel.getPanelSize() - boardParams.width - resizer.panel.toolMargin;
        } else {
            boardParams.height = (int) (resizer.endSize - (resizer.endSize - resizer.startSize)
                    * millisUntilFinished / resizer.duration);
            ((RelativeLayout.LayoutParams) resizer.panel.drawGroup.getLayoutParams()).height =
                    resizer.panel.getPanelSize() - boardParams.height - resizer.panel.toolMargin;
        }
        // Needed on every tick because the params are changed in place.
        resizer.panel.parent.requestLayout();
        if (resizer.callback != null) {
            resizer.callback.onAnimationProgress();
        }
    }

    @Override
    public void onFinish() {
        RelativeLayout.LayoutParams boardParams = (RelativeLayout.LayoutParams)
                resizer.panel.lineBoard.getLayoutParams();
        if (resizer.panel.horizontal) {
            // Set exactly rather than interpolated, so the final size never depends on when the
            // last tick fired.
            boardParams.width = resizer.endSize;
            ((RelativeLayout.LayoutParams) resizer.panel.drawGroup.getLayoutParams()).width =
                    resizer.panel.getPanelSize() - boardParams.width - resizer.panel.toolMargin;
        } else {
            boardParams.height = resizer.endSize;
            ((RelativeLayout.LayoutParams) resizer.panel.drawGroup.getLayoutParams()).height =
                    resizer.panel.getPanelSize() - boardParams.height - resizer.panel.toolMargin;
        }
        resizer.panel.parent.requestLayout();
        if (resizer.callback != null) {
            resizer.callback.onAnimationEnd();
        }
    }
    
}
