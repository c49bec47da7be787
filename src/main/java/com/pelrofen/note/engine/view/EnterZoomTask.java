package com.pelrofen.note.engine.view;

/**
 * A stroke was taken back: the GL ink canvas undoes it, on the GL thread.
 */
class EnterZoomTask implements Runnable {
    final GLDrawView view;

    EnterZoomTask(GLDrawView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.inkCanvas.undo();
    }
}
