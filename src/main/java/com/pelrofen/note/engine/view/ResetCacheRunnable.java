/*
 * Resets the ink canvas and re-uploads the page bitmap. It then schedules message 103 on the
 * worker handler 10 ms later to rebuild the caches and redraw.
 */
package com.pelrofen.note.engine.view;

class ResetCacheRunnable implements Runnable {
    ResetCacheRunnable(RenderHandler ctx) {
        this.handler = ctx;
    }

    final RenderHandler handler;

    @Override
    public void run() {
        handler.view.inkCanvas.reset();
        handler.view.inkCanvas.uploadTexture(((GLDrawView) handler.view).bitmap);
        handler.view.workerHandler.sendEmptyMessageDelayed(
                103, 10);
    }
}
