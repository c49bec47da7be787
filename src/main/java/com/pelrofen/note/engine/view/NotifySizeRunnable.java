/*
 * Pushes the view state's current matrix and scale to elementListener, if one is set, when run.
 */
package com.pelrofen.note.engine.view;

class NotifySizeRunnable implements Runnable {
    NotifySizeRunnable(GLDrawView ctx) {
        this.view = ctx;
    }

    final GLDrawView view;

    @Override
    public void run() {
        if (view.elementListener != null) {
            view.elementListener.applyScaleMatrix(view.viewState.matrix,
                    view.viewState.scale);
        }
    }
}
