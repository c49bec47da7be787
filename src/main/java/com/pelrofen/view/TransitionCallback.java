package com.pelrofen.view;

import android.view.MotionEvent;

/**
 * What a TransitionWrapper asks of the owner of the items it moves.
 */
public interface TransitionCallback {
    /** The item at the old position now stands at the new one. */
    void onItemMoved(int oldPosition, int newPosition);

    /**
     * Whether the item may go from the old position to the new one.
     */
    boolean canMove(int oldPosition, int newPosition);

    /** The item under the touch, or -1. */
    int pointToPosition(MotionEvent event);

    /**
     * Called when a drag begins.
     */
    void onDragStarted();
}
