package com.pelrofen.note.engine.view;

/**
 * One step, every 18 ms, of the GL view's scroll: it moves by the step's distance until the
 * animation's time is up, then lands on the target matrix.
 */
class ScrollStepTask implements Runnable {
    final GLMoveableDrawView view;

    ScrollStepTask(GLMoveableDrawView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.animStep += 18;
        if (view.animStep < view.animDuration) {
            // Each step is a postTranslate by a fixed distance; the final set removes the drift
            // that builds up over the steps.
            view.viewState.matrix.postTranslate(view.animDx, view.animDy);
            view.mainHandler.postDelayed(this, 18L);
        } else {
            view.viewState.matrix.set(view.matrix);
            // Touch is let through again only once the scroll has landed.
            view.unblockTouch();
        }
        view.inkCanvas.setMatrix(view.viewState.matrix);
        view.requestRender();
    }
}
