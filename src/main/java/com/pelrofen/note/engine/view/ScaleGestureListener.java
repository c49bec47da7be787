package com.pelrofen.note.engine.view;

/**
 * Pinch callbacks of a ScaleDetector: onScaleUpdate once when a pinch starts (its result says
 * whether to follow it), onScaleBegin for each step, onScaleEnd when it ends.
 */
public interface ScaleGestureListener {
    /**
     * Its result decides whether this step's factor is used or keeps adding up.
     */
    boolean onScaleBegin(ScaleDetector detector);

    boolean onScaleUpdate(ScaleDetector detector);

    void onScaleEnd(ScaleDetector detector);
}
