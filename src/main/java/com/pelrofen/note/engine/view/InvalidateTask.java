package com.pelrofen.note.engine.view;

/**
 * @Description: Notifies the touch listener on the UI handler once the refresh is done
 */
class InvalidateTask implements Runnable {

    final LayoutRefreshTask task;

    InvalidateTask(LayoutRefreshTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The listener is read again here with no null check, so clearing it between posting and
        // running this would throw.
        task.listener.group.drawView.touchListenerField.onRefreshDone();
    }
}
