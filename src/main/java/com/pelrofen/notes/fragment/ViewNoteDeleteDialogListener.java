/*
 * Confirms a delete in the note viewer. One flag chooses between removing the current page with
 * its files and removing the whole note. Deleting the whole note also finishes the activity.
 */
package com.pelrofen.notes.fragment;

import android.content.DialogInterface;

import com.pelrofen.audio.NoteDatabase;

class ViewNoteDeleteDialogListener implements DialogInterface.OnClickListener {
    final ViewNoteFragment fragment;
    private final boolean deleteNote;

    ViewNoteDeleteDialogListener(final ViewNoteFragment fragment, final boolean deleteNote) {
        this.fragment = fragment;
        this.deleteNote = deleteNote;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        if (!deleteNote) {
            // The page id is read from the cursor row at the viewer's current page position.
            fragment.cursor.moveToPosition(fragment.getCurrentPage());
            long pageId = fragment.cursor.getLong(fragment.cursor.getColumnIndex("_id"));
            NoteDatabase.deletePageAndFiles(fragment.getActivity(), fragment.noteId, fragment.notePath, pageId);
        } else {
            NoteDatabase.deleteNote(fragment.getActivity(), fragment.noteId);
            fragment.getActivity().finish();
        }
    }
}
