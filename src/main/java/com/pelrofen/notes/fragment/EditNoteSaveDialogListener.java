/*
 * Saves from the dialog button by one of two paths. A note opened from the scanner goes to the
 * scanner save; any other note is saved and editing continues.
 */
package com.pelrofen.notes.fragment;

import android.content.DialogInterface;

class EditNoteSaveDialogListener implements DialogInterface.OnClickListener {
    final EditNoteFragment fragment;

    EditNoteSaveDialogListener(final EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        if (fragment.fromScanner) {
            fragment.saveToScanner();
        } else {
            fragment.saveAndContinue();
        }
    }
}
