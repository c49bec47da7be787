package com.pelrofen.note.engine.view;

/**
 * Tells the draw listener, on the UI thread, that the page has been drawn.
 */
class ReloadRunnable implements Runnable {
    final DrawView view;

    ReloadRunnable(DrawView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // With no listener set, the ready signal is dropped, not kept for later.
        if (view.drawListener != null) {
            view.drawListener.onReady();
        }
    }
}
