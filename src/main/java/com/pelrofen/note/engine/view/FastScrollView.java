package com.pelrofen.note.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A scroll bar whose thumb can be dragged: the drag is reported to the listener as a distance on
 * the page, with type 0 when it starts, 1 while it goes on and 2 when it is let go.
 */
public class FastScrollView extends ScrollView {
    private ScrollListener scrollListener;
    private boolean dragging;
    private boolean moved;
    private float lastPosition;

    public FastScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean horizontal = orientation == LinearLayout.HORIZONTAL;
        float position = horizontal ? event.getX() : event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // thumbRect is in padded content coordinates, so the padding is taken off the
                // touch point. A drag starts only while the bar shows and the touch lands on the
                // thumb.
                dragging = showing && thumbRect.contains(event.getX() - getPaddingLeft(), event.getY() - getPaddingTop());
                moved = false;
                lastPosition = position;
                if (dragging) {
                    fadeTo(255);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The first move reports type 0 and later moves report 1. A tap with no move
                    // reports only type 2.
                    report(moved ? 1 : 0, position - lastPosition, horizontal);
                    moved = true;
                    lastPosition = position;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    report(2, position - lastPosition, horizontal);
                    dragging = false;
                    startFade();
                }
                break;
        }
        // Touches that do not start on the thumb return false and go to the views below.
        return dragging;
    }

    // A thumb distance on the track is the same share of the page, at the view's scale.
    private void report(int type, float delta, boolean horizontal) {
        float track = horizontal ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        // track is 0 before layout; returning here avoids dividing by it.
        if (scrollListener == null || totalRect == null || track <= 0) {
            return;
        }
        float total = horizontal ? totalRect.width() : totalRect.height();
        // Example: a track of 500 px, a page 2000 high, a 10 px drag and a scale of 1.5 give 10 *
        // 2000 / 500 * 1.5 = 60.
        scrollListener.scrollBy(type, delta * total / track * zoomState.scale);
    }
}
