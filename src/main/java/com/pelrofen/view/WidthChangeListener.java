package com.pelrofen.view;

/**
 * Told the stroke width a StrokeWidthPreview now shows.
 */
public interface WidthChangeListener {
    /**
     * Called with the width the preview now shows.
     */
    void onWidthChanged(int width);
}
