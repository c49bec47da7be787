/*
 * Mirrors the edit history in NoteActivity's toolbar: each report enables or disables the redo and
 * undo buttons to match its two flags.
 */
package com.pelrofen.notes.activity;

import com.pelrofen.note.engine.action.HistoryListener;

class UndoStateListener implements HistoryListener {
    final NoteActivity activity;

    UndoStateListener(NoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(final boolean undoEnable, final boolean redoEnable) {
        // Both buttons are set on every call, so a report of false and false disables both.
        if (redoEnable) {
            activity.redoButton.setEnabled(true);
        } else {
            activity.redoButton.setEnabled(false);
        }

        if (undoEnable) {
            activity.undoButton.setEnabled(true);
        } else {
            activity.undoButton.setEnabled(false);
        }
    }
}
