/*
 * Wraps a platform ScaleGestureDetector with itself as that detector's listener, passes touch
 * events in through onEvent, and exposes the focus and scale factor to one engine listener.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detection over the platform's ScaleGestureDetector, in the order the listeners' bodies
 * need: the start of a pinch reaches onScaleUpdate, each step onScaleBegin.
 */
public class ScaleDetector implements ScaleGestureDetector.OnScaleGestureListener {
    private final ScaleGestureDetector detector;
    private final ScaleGestureListener listener;

    public ScaleDetector(Context context, ScaleGestureListener listener) {
        this.listener = listener;
        detector = new ScaleGestureDetector(context, this);
    }

    public boolean onEvent(MotionEvent event) {
        // Needs every touch event of the view, down and up included, to track a pinch.
        return detector.onTouchEvent(event);
    }

    public boolean isInProgress() {
        return detector.isInProgress();
    }

    public float getFocusX() {
        return detector.getFocusX();
    }

    public float getFocusY() {
        return detector.getFocusY();
    }

    public float getScaleFactor() {
        return detector.getScaleFactor();
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector d) {
        // A false result makes the platform detector ignore the rest of this pinch.
        return listener.onScaleUpdate(this);
    }

    @Override
    public boolean onScale(ScaleGestureDetector d) {
        // A false result makes the platform detector keep adding to the scale factor until a step
        // returns true.
        return listener.onScaleBegin(this);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector d) {
        listener.onScaleEnd(this);
    }
}
