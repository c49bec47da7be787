/*
 * Counts one progress step for the export task and publishes the new count through it.
 */
package com.pelrofen.notes.fragment;

class ExportProgressRunnable implements Runnable {
    final ExportPdfTask task;

    ExportProgressRunnable(final ExportPdfTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ++task.progress;
        task.reportProgress(task.progress);
    }
}
