/*
 * On a pen range change, recomputes the fragment's eraser width and then its pen width, in that
 * order.
 */
package com.pelrofen.notes.fragment;

import com.zenlarel.digitalink.core.PenType;

class PenRangeChangeListener implements PenType.OnPenRangeChangeListener {
    final EditNoteFragment fragment;

    PenRangeChangeListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPenRangeChanged() {
        fragment.updateEraserWidth();
        fragment.updatePenWidth();
    }
}
