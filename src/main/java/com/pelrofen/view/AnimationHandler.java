package com.pelrofen.view;

import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;

/**
 * The wrapper's timed steps: 1, the drag has rested on a new place, so the items move if they
 * may; 2, the drag is at an edge (left -2, top -3, right -4, bottom -5), so the content scrolls
 * that way again and again while it stays there.
 */
class AnimationHandler extends Handler {
    final TransitionWrapper wrapper;

    AnimationHandler(TransitionWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            if (wrapper.canMove(wrapper.currentPos, wrapper.targetPos)) {
                wrapper.startTransition();
            }
        } else if (msg.what == 2 && wrapper.edgeScrolling) {
            int edge = (Integer) msg.obj;
            // One step is a quarter of the screen density, for example 120 px at 480 dpi.
            int step = wrapper.getResources().getDisplayMetrics().densityDpi / 4;
            int dx = edge == -2 ? -step : edge == -4 ? step : 0;
            int dy = edge == -3 ? -step : edge == -5 ? step : 0;
            if (wrapper.contentGroup instanceof AbsListView) {
                ((AbsListView) wrapper.contentGroup).smoothScrollBy(dy != 0 ? dy : dx, wrapper.scrollDelay);
            } else {
                wrapper.contentGroup.scrollBy(dx, dy);
            }
            // Repeats until edgeScrolling is cleared; the next message after that ends the loop.
            sendMessageDelayed(obtainMessage(2, edge), wrapper.scrollDelay);
        }
    }
}
