/*
 * Marks the fragment initialized and reopens the note if a page was added. It then posts the
 * pending action to the UI handler.
 */
package com.pelrofen.notes.fragment;

class EditNoteLoadRunnable implements Runnable {
    final EditNotePageEventListener task;

    EditNoteLoadRunnable(final EditNotePageEventListener task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.initialized = true;
        if (task.fragment.pageAdded) {
            if (task.fragment.openNote(task.fragment.notePath)) {
                task.fragment.pageAdded = false;
            } else {
                task.fragment.uiHandler.sendEmptyMessage(1007);
                return;
            }
        }
        task.fragment.uiHandler.post(new PendingActionRunnable(this));
    }
}
