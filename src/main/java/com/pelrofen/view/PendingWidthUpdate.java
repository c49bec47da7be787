package com.pelrofen.view;

/**
 * A stroke width given before the preview was measured, applied once it is laid out.
 */
class PendingWidthUpdate implements Runnable {
    final StrokeWidthPreview preview;
    private final int width;

    PendingWidthUpdate(StrokeWidthPreview preview, int width) {
        this.preview = preview;
        this.width = width;
    }

    @Override
    public void run() {
        // This runs after layout, so setStrokeWidth sees the preview's measured size.
        preview.setStrokeWidth(width);
    }
}
