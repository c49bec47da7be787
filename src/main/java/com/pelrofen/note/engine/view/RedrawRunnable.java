/*
 * Runs from pendingTasks after a full redraw. It uploads the page bitmap as a texture, forces both
 * redraw passes on the ink canvas and posts FinishCallbackRunnable when a stateListener exists.
 */
package com.pelrofen.note.engine.view;

class RedrawRunnable implements Runnable {
    RedrawRunnable(RenderHandler ctx) {
        this.handler = ctx;
    }

    final RenderHandler handler;

    @Override
    public void run() {
        handler.view.inkCanvas.uploadTexture(((GLDrawView) handler.view).bitmap);
        handler.view.inkCanvas.forceRedraw();
        handler.view.inkCanvas.forceRedrawScale();
        if (handler.view.stateListener != null) {
            handler.view.mainHandler.post(new FinishCallbackRunnable(this));
        }
    }
}
