package com.pelrofen.note.engine.view;

/**
 * A stroke came back: the GL ink canvas redoes it, on the GL thread.
 */
class ExitZoomTask implements Runnable {
    final GLDrawView view;

    ExitZoomTask(GLDrawView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.inkCanvas.redo();
    }
}
