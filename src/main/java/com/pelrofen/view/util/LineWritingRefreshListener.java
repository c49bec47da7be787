/*
 * Scrolls the line draw view to its next page whenever the attached view is clicked.
 */
package com.pelrofen.view.util;

import android.view.View;

class LineWritingRefreshListener implements android.view.View.OnClickListener {

    final LineDrawController panel;

    LineWritingRefreshListener(LineDrawController panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.lineDrawView.scrollToNextPage();
    }
    
}
