/*
 * When its dialog button is clicked, discards the current page, deletes temporary files, clears
 * the saved flag and leaves the editor, in that order.
 */
package com.pelrofen.notes.fragment;

import android.content.DialogInterface;

class EditNoteResetDialogListener implements DialogInterface.OnClickListener {
    final EditNoteFragment fragment;

    EditNoteResetDialogListener(final EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.discardPage(fragment.currentPage);
        fragment.deleteTmpFiles();
        fragment.clearSavedFlag();
        fragment.goBack();
    }
}
