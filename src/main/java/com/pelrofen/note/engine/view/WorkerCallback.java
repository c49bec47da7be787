package com.pelrofen.note.engine.view;

import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;

/**
 * The draw view's worker: 99 refreshes the ink cache after a stroke or an undo, 100 after the
 * page is cleared, 101 redraws the cache for the Matrix in the message.
 */
class WorkerCallback implements Handler.Callback {
    final DrawView view;

    WorkerCallback(DrawView view) {
        this.view = view;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 99:
                view.inkCanvas.refreshCache(true);
                break;
            case 100:
                view.inkCanvas.refreshCache();
                break;
            case 101:
                view.inkCanvas.refreshRedrawCache((Matrix) message.obj);
                break;
            default:
                // Returning false lets the Handler's own handleMessage take any other code.
                return false;
        }
        // Every handled message ends with a refresh, so the new cache is drawn.
        view.postRefresh();
        return true;
    }
}
