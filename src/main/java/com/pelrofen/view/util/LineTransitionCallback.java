/*
 * Callback for the open animation started by startLineWriting.
 */
package com.pelrofen.view.util;

import android.view.View;
import android.widget.RelativeLayout;

import com.hosecar.trainsimulate.R;

class LineTransitionCallback implements LineWritingAnimationCallback {
    @Override
    public void onAnimationStart() {
        // Before the panel grows, the handle is placed before the board. alignWithParent keeps it
        // placed even while the board is gone, and then the board is shown.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) owner.lineArea.getLayoutParams();
        if (owner.horizontal) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            params.addRule(RelativeLayout.LEFT_OF, R.id.lineDrawBoard);
            params.alignWithParent = true;
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ABOVE, R.id.lineDrawBoard);
            params.alignWithParent = true;
        }
        owner.lineBoard.setVisibility(View.VISIBLE);
        owner.animating = true;
    }

    @Override
    public void onAnimationProgress() {
    }

    @Override
    public void onAnimationEnd() {
        // The panel is marked open and the switcher selected only at the end, so taps wait until
        // the size animation finishes.
        owner.expanded = true;
        owner.animating = false;
        owner.switcherView.setSelected(true);
    }

    final LineDrawController owner;

    LineTransitionCallback(LineDrawController owner) {
        this.owner = owner;
    }
}
