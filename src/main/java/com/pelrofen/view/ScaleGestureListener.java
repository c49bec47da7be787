package com.pelrofen.view;

/**
 * Told of a pinch: its start, each step (with the scale since the last step), and its end.
 */
public interface ScaleGestureListener {
    boolean onScaleBegin(ScaleGestureDetector detector);

    /**
     * Return true to take the step, so the next factor starts from here.
     */
    boolean onScale(ScaleGestureDetector detector);

    void onScaleEnd(ScaleGestureDetector detector);
}
