/*
 * Runs when a toolbar slide-out animation ends. It hides the tool panel while keeping its space,
 * unless the panel is already GONE, and switches the mode button to the edit icon with no
 * background.
 */
package com.pelrofen.view.util;

import android.view.View;
import android.view.animation.Animation;

import com.hosecar.trainsimulate.R;

class ToolbarCollapseListener implements Animation.AnimationListener {

    final ToolbarController toolbar;

    ToolbarCollapseListener(ToolbarController toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The controller shares one instance of this listener across all eight slide-out
        // animations, so this runs once per button; the repeat calls set the same values.
        if (toolbar.toolPanel.getVisibility() != View.GONE) {
            toolbar.toolPanel.setVisibility(View.INVISIBLE);
        }
        toolbar.toolButtons[0].setImageResource(R.drawable.ic_go_edit);
        toolbar.toolButtons[0].setBackgroundDrawable(null);
    }
}
