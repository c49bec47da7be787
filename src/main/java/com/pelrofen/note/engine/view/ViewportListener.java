/*
 * Receives viewport changes: a reset, a toggle with its target scale, a scale change that may be
 * immediate, and a scroll given as three integers.
 */
package com.pelrofen.note.engine.view;

/**
 * @Description: Listens for viewport changes
 */
public interface ViewportListener {
    void onReset();
    void onToggled(boolean enabled, float targetScale);
    void onScaleChanged(float targetScale, boolean immediate);
    void onScrolled(int x, int y,int z);
}
