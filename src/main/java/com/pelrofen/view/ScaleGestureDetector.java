package com.pelrofen.view;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Pinch detection over the platform's detector that takes a touch only while a pinch goes on, so
 * that the other touches reach the views below.
 */
public class ScaleGestureDetector implements android.view.ScaleGestureDetector.OnScaleGestureListener {
    private final android.view.ScaleGestureDetector detector;
    private final ScaleGestureListener listener;

    public ScaleGestureDetector(Context context, ScaleGestureListener listener) {
        this.listener = listener;
        detector = new android.view.ScaleGestureDetector(context, this);
    }

    /** Whether a pinch takes this touch. */
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the platform detector, even outside a pinch, or it could never see
        // one begin.
        detector.onTouchEvent(event);
        // The platform's return value is ignored: the touch is reported as taken only while a
        // pinch is in progress, so other touches pass to the views below.
        return detector.isInProgress();
    }

    public float getScaleFactor() {
        return detector.getScaleFactor();
    }

    public float getFocusX() {
        return detector.getFocusX();
    }

    public float getFocusY() {
        return detector.getFocusY();
    }

    @Override
    public boolean onScaleBegin(android.view.ScaleGestureDetector d) {
        // The listener's answer decides whether the platform goes on with this pinch.
        return listener.onScaleBegin(this);
    }

    @Override
    public boolean onScale(android.view.ScaleGestureDetector d) {
        // This wrapper is passed on, so the listener reads factor and focus through it. Returning
        // true resets the platform's factor for the next step.
        return listener.onScale(this);
    }

    @Override
    public void onScaleEnd(android.view.ScaleGestureDetector d) {
        listener.onScaleEnd(this);
    }
}
