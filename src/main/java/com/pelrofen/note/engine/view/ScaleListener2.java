/*
 * Receives one two-finger step: TwoFingerGestureDetector passes the span ratio, the signed angle
 * change in degrees and the finger midpoint, and ignores the result.
 */
package com.pelrofen.note.engine.view;

public interface ScaleListener2 {
    boolean onScale(float scaleChange, float angleChange, float focusX, float focusY);
}
