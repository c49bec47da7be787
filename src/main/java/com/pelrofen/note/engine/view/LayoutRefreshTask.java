/*
 * Runs on the worker handler to rebuild the layout for the current page. It then posts the done
 * notice back to the UI handler and asks the movable view to redraw.
 */
package com.pelrofen.note.engine.view;

/**
 * @Description: Runs the layout refresh posted to the worker handler
 */
class LayoutRefreshTask implements Runnable {

    final LayoutHandler listener;

    LayoutRefreshTask(LayoutHandler listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.group.refreshLayout(listener.group.page);

        if (listener.group.drawView.touchListenerField != null) {
            listener.group.drawView.uiHandler.post(new InvalidateTask(this));
        }

        // postInvalidate is used because it may be called from a thread other than the UI thread.
        listener.group.moveableView.postInvalidate();
    }
}
