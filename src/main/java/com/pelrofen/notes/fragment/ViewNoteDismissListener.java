/*
 * When the manage popup closes, the manage adapter gets the full page cursor back, the mark sort
 * button is deselected and the mark filter is turned off.
 */
package com.pelrofen.notes.fragment;

import android.widget.PopupWindow;

import com.hosecar.trainsimulate.R;

class ViewNoteDismissListener implements PopupWindow.OnDismissListener {
    final ViewNoteFragment fragment;

    ViewNoteDismissListener(final ViewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        fragment.manageAdapter.swapCursor(fragment.cursor);
        fragment.popupView.findViewById(R.id.manage_mark_sort).setSelected(false);
        fragment.markFilterOn = false;
    }
}
