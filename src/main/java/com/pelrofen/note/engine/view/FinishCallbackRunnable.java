/*
 * RedrawRunnable posts this to the main handler only when stateListener is set, so it calls
 * onReady there without a null check.
 */
package com.pelrofen.note.engine.view;

/**
 * 状态返回任务
 */
class FinishCallbackRunnable implements Runnable {

    FinishCallbackRunnable(RedrawRunnable ctx) {
        this.task = ctx;
    }

    final RedrawRunnable task;

    @Override
    public void run() {
        task.handler.view.stateListener.onReady();
    }
}
