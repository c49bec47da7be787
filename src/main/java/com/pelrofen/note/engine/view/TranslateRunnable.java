package com.pelrofen.note.engine.view;

/**
 * Ends a pan on the worker: the ink canvas takes the translation and the view redraws; then, on
 * the UI thread, the touch handler hears that the pan is done.
 */
class TranslateRunnable implements Runnable {
    final DrawView view;
    private final int mode;
    private final float x;
    private final float y;
    private boolean translated;

    TranslateRunnable(DrawView view, int mode, float x, float y) {
        this.view = view;
        this.mode = mode;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        // The second run, posted to the UI thread, only tells the touch handler; the pan is not
        // applied twice.
        if (translated) {
            view.touchListenerField.onSecondary();
            return;
        }
        // This runs first, on the worker.
        view.inkCanvas.translate(mode, x, y);
        view.drawMode = 1;
        view.postRefresh();
        translated = true;
        if (view.touchListenerField != null) {
            // Posted only when a handler exists. Once run, the instance stays in the translated
            // state, so a new one is needed for each pan.
            view.uiHandler.post(this);
        }
    }
}
