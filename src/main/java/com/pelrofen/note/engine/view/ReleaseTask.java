package com.pelrofen.note.engine.view;

/**
 * Frees the GL view's ink canvas and bitmap, on the GL thread.
 */
class ReleaseTask implements Runnable {
    final GLDrawView view;

    ReleaseTask(GLDrawView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.releaseResources();
    }
}
