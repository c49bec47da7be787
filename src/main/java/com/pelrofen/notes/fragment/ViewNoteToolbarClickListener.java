/*
 * Sends toolbar clicks to the same menu handling the popup menu uses, with the clicked view's id
 * as the item id.
 */
package com.pelrofen.notes.fragment;

import android.view.View;

class ViewNoteToolbarClickListener implements View.OnClickListener {
    final ViewNoteFragment fragment;

    ViewNoteToolbarClickListener(final ViewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        fragment.onMenuClicked(view.getId());
    }
}
