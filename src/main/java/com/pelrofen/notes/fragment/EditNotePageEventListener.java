/*
 * Reacts to the draw view's state changes in three ways: it queues work on the load thread, sends
 * messages to the fragment's UI handler, and blocks or unblocks touch.
 */
package com.pelrofen.notes.fragment;

import com.pelrofen.note.engine.view.ViewStateCallback;

class EditNotePageEventListener implements ViewStateCallback {
    final EditNoteFragment fragment;

    EditNotePageEventListener(final EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        fragment.runOnLoadThread(new EditNoteLoadRunnable(this));
    }

    @Override
    public void onStop() {
        // Message 1013 is delayed by 500 ms, so a pause or resume that comes sooner removes it
        // before it is handled.
        fragment.uiHandler.sendEmptyMessageDelayed(1013, 500L);
        fragment.drawView.blockTouch();
    }

    @Override
    public void onPause() {
        fragment.uiHandler.removeMessages(1014);
        fragment.uiHandler.removeMessages(1013);
        fragment.drawView.unblockTouch();
        fragment.uiHandler.obtainMessage(1007).sendToTarget();
    }

    @Override
    public void onResume() {
        fragment.drawView.unblockTouch();
        fragment.uiHandler.removeMessages(1013);
        fragment.uiHandler.obtainMessage(1012).sendToTarget();
        fragment.uiHandler.obtainMessage(1007)
                .sendToTarget();
        fragment.busy = false;
        fragment.hasAddImagePath = false;
        // Resume clears the busy and hasAddImagePath flags before the page switch is queued.
        fragment.runOnLoadThread(new PageSwitchRunnable(this));
    }
}
