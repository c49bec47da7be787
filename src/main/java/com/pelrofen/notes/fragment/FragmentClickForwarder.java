/*
 * Forwards every click it receives to the fragment's onBottombarClicked, passing the clicked view
 * unchanged.
 */
package com.pelrofen.notes.fragment;

import android.view.View;

class FragmentClickForwarder implements View.OnClickListener {
    final EditNoteFragment fragment;

    FragmentClickForwarder(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onBottombarClicked(v);
    }
}
