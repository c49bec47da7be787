/*
 * Passes each click on the views it is attached to straight to the fragment's bottom bar handling.
 */
package com.pelrofen.notes.fragment;

import android.view.View;

class ViewNoteClickListener implements View.OnClickListener {
    final ViewNoteFragment fragment;

    ViewNoteClickListener(final ViewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        fragment.onBottombarClicked(view);
    }
}
