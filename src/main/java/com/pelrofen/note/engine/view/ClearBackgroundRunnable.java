/*
 * Removes the view's background drawable. InitCanvasRunnable posts this 10 ms after a successful
 * canvas init.
 */
package com.pelrofen.note.engine.view;

class ClearBackgroundRunnable implements Runnable {
    ClearBackgroundRunnable(InitCanvasRunnable ctx) {
        this.task = ctx;
    }

    final InitCanvasRunnable task;

    @Override
    public void run() {
        task.view.setBackgroundDrawable(null);
    }
}
