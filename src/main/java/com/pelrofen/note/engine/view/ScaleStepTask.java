package com.pelrofen.note.engine.view;

/**
 * One step, every 18 ms, of the GL view's zoom: scale and position change by the step's amounts
 * until the animation's time is up; then the view lands on the target matrix and line, and the
 * settle callback runs.
 */
class ScaleStepTask implements Runnable {
    final GLMoveableDrawView view;

    ScaleStepTask(GLMoveableDrawView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Example: with a 300 ms duration, the steps at 18, 36 ... 288 animate, and the step at
        // 306 lands.
        view.animStep += 18;
        if (view.animStep < view.animDuration) {
            view.animating = true;
            float[] values = view.matrixValues;
            view.viewState.matrix.getValues(values);
            // Matrix indices: 0 and 4 are the x and y scales, 2 and 5 the x and y translations.
            values[0] += view.animScaleX;
            values[4] += view.animScaleY;
            values[2] += view.animDx;
            values[5] += view.animDy;
            view.viewState.matrix.setValues(values);
            view.mainHandler.postDelayed(this, 18L);
        } else {
            view.animating = false;
            // Lands exactly on the target, so the small errors that build up over the steps do not
            // remain.
            view.viewState.matrix.set(view.matrix);
            view.scrollOffset = view.settleStartOffset;
            view.unblockTouch();
            if (view.settleCallback != null) {
                view.settleCallback.run();
                // Cleared after it runs, so the settle callback runs once per animation.
                view.settleCallback = null;
            }
        }
        // Set on every step, including the last, so the ink canvas always follows the matrix.
        view.inkCanvas.setMatrix(view.viewState.matrix);
        view.requestRender();
    }
}
