/*
 * Reacts to the start and end of a resize animation that closes the line writing area. At the
 * start it marks the panel as animating, anchors the line area to the board again and shows the
 * drawing group with the closed handle background. At the end it clears both the animating flag
 * and the fully expanded flag.
 */
package com.pelrofen.view.util;

import android.view.View;
import android.widget.RelativeLayout;

import com.hosecar.trainsimulate.R;

class LineWritingCloseCallback implements LineWritingAnimationCallback {

    final LineDrawController panel;

    LineWritingCloseCallback(LineDrawController panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart() {
        // Set first so that the touch listener and the bounds listener skip their work while sizes
        // change.
        panel.animating = true;
        
        RelativeLayout.LayoutParams lineAreaParams = (RelativeLayout.LayoutParams)
                panel.lineArea.getLayoutParams();
        if (panel.horizontal) {
            // A rule value of 0 removes the parent-edge anchoring that the open state set. The
            // line area then follows the board again: to its left in horizontal layout, above it
            // otherwise.
            lineAreaParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lineAreaParams.addRule(RelativeLayout.LEFT_OF, R.id.lineDrawBoard);
        } else {
            lineAreaParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            lineAreaParams.addRule(RelativeLayout.ABOVE, R.id.lineDrawBoard);
        }
        
        panel.drawGroup.setVisibility(View.VISIBLE);
        panel.lineArea.setBackgroundResource(R.drawable.line_writing_handler_bg);
    }

    @Override
    public void onAnimationProgress() {
    }

    @Override
    public void onAnimationEnd() {
        panel.animating = false;
        panel.fullyExpanded = false;
    }
    
}
