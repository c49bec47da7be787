/*
 * Relays the edit fragment's events to NoteActivity. A save stores the note id and path on the
 * activity and in its intent, and updates any view fragment's page indicator. Finishing an edit
 * collapses the toolbar and returns to view mode.
 */
package com.pelrofen.notes.activity;

import com.pelrofen.notes.fragment.EditNoteCallback;

class FragmentCallbackListener implements EditNoteCallback {
    final NoteActivity activity;

    FragmentCallbackListener(NoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoteSaved(final long noteId, final String notePath,
                            final int pageIndex) {
        activity.noteId = noteId;
        activity.notePath = notePath;
        // Writing the values into the intent lets onCreate read this note again when the activity
        // is recreated from saved state.
        activity.getIntent().putExtra("note_id", activity.noteId);
        activity.getIntent().putExtra("note_path", activity.notePath);
        if (activity.viewNoteFragment != null) {
            activity.viewNoteFragment.updatePageIndicator(pageIndex);
        }
    }

    @Override
    public void onFinishEdit() {
        activity.popupController.toggleToolbar();

        activity.returnToViewMode();
    }
}
