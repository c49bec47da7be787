/*
 * Turns touches on the content group into drag events for a DragEventListener. The gesture
 * detector sees every touch. A long press starts a drag when the controller is active, drag is
 * enabled and a listener is set; after that, moves report locations and an up or cancel ends the
 * drag. While no drag runs, touches are left to the group.
 */
package com.pelrofen.view;

import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A long press on the group starts a drag; the finger's moves are its locations, and lifting
 * the finger ends it.
 */
class DefaultDragController implements DragController, View.OnTouchListener {
    final TransitionWrapper wrapper;
    final ViewGroup content;
    private final GestureDetector longPressDetector;
    private DragEventListener listener;
    private boolean active;
    private boolean dragEnabled;
    private boolean dragging;

    DefaultDragController(TransitionWrapper wrapper, ViewGroup content) {
        this.wrapper = wrapper;
        this.content = content;
        longPressDetector = new GestureDetector(content.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent event) {
                if (active && dragEnabled && listener != null) {
                    dragging = true;
                    listener.onDrag(DefaultDragController.this.content, DragEvent.ACTION_DRAG_STARTED, event);
                    // The pressing touch is also sent as the first location, so the listener knows
                    // where the drag begins.
                    listener.onDrag(DefaultDragController.this.content, DragEvent.ACTION_DRAG_LOCATION, event);
                }
            }
        });
        // This replaces any touch listener the group already had.
        content.setOnTouchListener(this);
    }

    @Override
    public void setDragEventListener(DragEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector is fed first and on every event, so it can time the long press.
        longPressDetector.onTouchEvent(event);
        if (!dragging) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                listener.onDrag(content, DragEvent.ACTION_DRAG_LOCATION, event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                listener.onDrag(content, DragEvent.ACTION_DRAG_ENDED, event);
                break;
        }
        // During a drag every touch is consumed.
        return true;
    }
}
