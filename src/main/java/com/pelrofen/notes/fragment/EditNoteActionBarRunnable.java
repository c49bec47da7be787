/*
 * Runs after a note is restored: it moves the note engine to the stored page index, then sets the
 * note title on the custom action bar when the activity has one.
 */
package com.pelrofen.notes.fragment;

import com.pelrofen.actionbar.ActionBarActivity;

class EditNoteActionBarRunnable implements Runnable {
    final EditNoteRestoreRunnable task;

    private final int pageIndex;

    EditNoteActionBarRunnable(final EditNoteRestoreRunnable task, final int pageIndex) {
        this.task = task;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() {
        task.fragment.noteEngine.setCurrentPageIndex(pageIndex);
        if (((ActionBarActivity) task.fragment.activity).getCustomActionBar() != null) {
            ((ActionBarActivity) task.fragment.activity).getCustomActionBar().setTitle(task.fragment.noteTitle);
        }
    }
}
