/*
 * Clears the paper-tool button's selected state when its popup closes, so PaperToolClickListener
 * opens the popup again on the next click.
 */
package com.pelrofen.notes.fragment;

import android.view.View;
import android.widget.PopupWindow;

class PaperToolDismissListener implements PopupWindow.OnDismissListener {
    final PaperToolClickListener clickOwner;
    private final View anchorView;

    PaperToolDismissListener(PaperToolClickListener clickOwner, View anchorView) {
        this.clickOwner = clickOwner;
        this.anchorView = anchorView;
    }

    @Override
    public void onDismiss() {
        this.anchorView.setSelected(false);
    }
}
