package com.pelrofen.note.engine.view;

/**
 * Runs on the UI thread once the bitmaps have their new size: the view listener hears that the
 * view is ready for a page, and the view draws again.
 */
class ResizeRunnable implements Runnable {
    final DrawView view;

    ResizeRunnable(DrawView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.viewListener != null) {
            // The listener runs first, so anything it loads is part of the redraw that follows.
            view.viewListener.onAction();
        }
        view.invalidate();
    }
}
