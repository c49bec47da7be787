package com.pelrofen.note.engine.view;

/**
 * Pinch zoom for the GL view: the start, each step and the end go to the scroll listener as
 * progress 0, 1 and 2, and each step scales the view about the focus.
 */
class ScaleInputListener extends ScaleGestureAdapter {
    final GLDrawView view;

    ScaleInputListener(GLDrawView view) {
        this.view = view;
    }

    @Override
    public boolean onScaleUpdate(ScaleDetector detector) {
        // Set for the whole pinch, until onScaleEnd clears it.
        view.scaling = true;
        if (view.scrollListener != null) {
            view.scrollListener.onProgress(0);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleDetector detector) {
        float factor = detector.getScaleFactor();
        // The zoom stays between baseScale and maxZoom. With base 1, max 4, scale 3.5 and a factor
        // of 1.5, 5.25 is clamped to 4.
        float scale = Math.max(view.baseScale, Math.min(view.maxZoom, view.viewState.scale * factor));
        // The step actually applied: 4 / 3.5, about 1.14 in that example. Scaling by the raw
        // factor would pass the clamp.
        factor = scale / view.viewState.scale;
        view.viewState.matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        view.viewState.scale = scale;
        // Re-centred after each step, so the page does not drift off to one side while it zooms.
        view.centerMatrix(view.viewState.matrix, true, true);
        if (view.scrollListener != null) {
            view.scrollListener.onProgress(1);
        }
        view.requestRender();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleDetector detector) {
        view.scaling = false;
        if (view.scrollListener != null) {
            view.scrollListener.onProgress(2);
        }
    }
}
