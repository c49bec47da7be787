/*
 * Handles a resize animation that opens the line area. At the start it marks the panel animating
 * and resets zoom. At the end it marks the panel fully expanded, pins the line area to the
 * parent's edge instead of the board, hides the drawing group, swaps in the opened background and
 * requests a layout.
 */
package com.pelrofen.view.util;

import android.view.View;
import android.widget.RelativeLayout;

import com.hosecar.trainsimulate.R;

class LineWritingOpenCallback implements LineWritingAnimationCallback {

    final LineDrawController panel;

    LineWritingOpenCallback(LineDrawController panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart() {
        panel.animating = true;
        panel.lineDrawView.resetZoom();
    }

    @Override
    public void onAnimationProgress() {
    }

    @Override
    public void onAnimationEnd() {
        panel.animating = false;
        panel.fullyExpanded = true;
        
        RelativeLayout.LayoutParams lineAreaParams = (RelativeLayout.LayoutParams)
                panel.lineArea.getLayoutParams();
        if (panel.horizontal) {
            // This is the reverse of the close callback: the parent-edge rule is set, and the rule
            // that tied the line area to the board is removed with 0.
            lineAreaParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            lineAreaParams.addRule(RelativeLayout.LEFT_OF, 0);
        } else {
            lineAreaParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            lineAreaParams.addRule(RelativeLayout.ABOVE, 0);
        }
        
        panel.drawGroup.setVisibility(View.GONE);
        panel.lineArea.setBackgroundResource(R.drawable.line_writing_handler_opend_bg);
        // The layout params were edited in place, so a layout pass is needed before the new rules
        // take effect.
        panel.parent.requestLayout();
    }
    
}
