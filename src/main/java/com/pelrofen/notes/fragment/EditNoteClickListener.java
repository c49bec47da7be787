/*
 * Forwards a view click to the fragment's options handling, using the clicked view's id as the
 * item id.
 */
package com.pelrofen.notes.fragment;

import android.view.View;

class EditNoteClickListener implements View.OnClickListener {
    final EditNoteFragment fragment;

    EditNoteClickListener(final EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        fragment.handleOptionsItem(view.getId());
    }
}
