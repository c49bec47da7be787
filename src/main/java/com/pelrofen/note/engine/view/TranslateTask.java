package com.pelrofen.note.engine.view;

/**
 * Pans the GL ink canvas, on the GL thread.
 */
class TranslateTask implements Runnable {
    final GLDrawView view;
    private final int type;
    private final float dx;
    private final float dy;

    TranslateTask(GLDrawView view, int type, float dx, float dy) {
        this.view = view;
        this.type = type;
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public void run() {
        // Runs on the GL thread, where this task is queued, with the type and offsets it was built
        // with.
        view.inkCanvas.translate(type, dx, dy);
    }
}
