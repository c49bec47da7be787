package com.pelrofen.note.engine.view;

/**
 * Reports the view's matrix and scale to the scale listener, if one is set.
 */
class MatrixRunnable implements Runnable {
    final DrawView view;

    MatrixRunnable(DrawView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.scaleListener != null) {
            // The listener gets the view's own Matrix object, not a copy; changes to it reach the
            // view's transform.
            view.scaleListener.applyScaleMatrix(view.transform.matrix, view.transform.scale);
        }
    }
}
