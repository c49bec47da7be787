package com.pelrofen.note.engine.view;

import android.view.View;

/**
 * @Description: Toggles the toolbar on click unless a document is loading
 */
class ToolbarClickListener implements View.OnClickListener {

    final NewDrawViewGroup group;

    ToolbarClickListener(NewDrawViewGroup group) {
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while a document is loading.
        if (!group.drawView.loadingDocument) {
            group.setIndicatorVisible(!group.moveableView.getFitScale());
        }
    }
}
