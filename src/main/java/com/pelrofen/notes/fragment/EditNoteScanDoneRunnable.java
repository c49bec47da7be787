/*
 * Posted after a scanner import finishes. It moves the fragment's note engine to index 0.
 */
package com.pelrofen.notes.fragment;

class EditNoteScanDoneRunnable implements Runnable {
    final EditNoteScanRunnable task;

    EditNoteScanDoneRunnable(final EditNoteScanRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.noteEngine.setCurrentPageIndex(0);
    }
}
