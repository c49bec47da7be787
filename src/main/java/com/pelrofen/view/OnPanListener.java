package com.pelrofen.view;

/**
 * Told of a drag: phase 0 when it starts, 1 as it moves by dx, dy, 2 when it ends.
 */
public interface OnPanListener {
    /**
     * Per the contract above, only phase 1 reports a move by dx and dy.
     */
    void onPan(int phase, float dx, float dy);
}
