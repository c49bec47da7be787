/*
 * Runs on the main handler after a successful canvas init and calls drawListener.onAction when a
 * listener is set.
 */
package com.pelrofen.note.engine.view;

class PostInitRunnable implements Runnable {
    PostInitRunnable(InitCanvasRunnable ctx) {
        this.task = ctx;
    }

    final InitCanvasRunnable task;

    @Override
    public void run() {
        if (task.view.drawListener != null) {
            task.view.drawListener.onAction();
        }
    }
}
