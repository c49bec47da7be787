/*
 * Dialog button listener that finishes the activity hosting the EditNoteFragment for whichever
 * button is clicked.
 */
package com.pelrofen.notes.fragment;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {

    final EditNoteFragment fragment;

    FinishClickListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().finish();
    }
}
