package com.pelrofen.view;

import android.os.CountDownTimer;
import android.view.View;

/**
 * Moves the items over the animation's time; at its end the positions are cleared, unless a drag
 * is still going on.
 */
class TransitionTimer extends CountDownTimer {
    final TransitionWrapper wrapper;

    TransitionTimer(TransitionWrapper wrapper, long duration, long interval) {
        super(duration, interval);
        this.wrapper = wrapper;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // This is the elapsed fraction of animDuration, which must equal the duration given to the
        // timer. With 300 ms and 120 left, it is 0.6.
        wrapper.updateTransit(1f - millisUntilFinished / (float) wrapper.animDuration);
    }

    @Override
    public void onFinish() {
        // The ticks can stop short of the end, so the final positions are set here.
        wrapper.updateTransit(1f);
        wrapper.animating = false;
        // An ongoing drag keeps its positions and its dragged view. Otherwise -1 marks "none" and
        // the view is shown again.
        if (!wrapper.dragging) {
            wrapper.firstPos = -1;
            wrapper.lastPos = -1;
            wrapper.currentPos = -1;
            wrapper.targetPos = -1;
            wrapper.setDraggedVisibility(View.VISIBLE);
            wrapper.draggedView = null;
        }
        wrapper.invalidate();
    }
}
