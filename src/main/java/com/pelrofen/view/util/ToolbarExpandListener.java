package com.pelrofen.view.util;

import android.view.animation.Animation;

/**
 * The toolbar's buttons sliding in: the panel and the mode button are set up before the slide,
 * so nothing is left to do as it runs.
 */
class ToolbarExpandListener implements Animation.AnimationListener {
    final ToolbarController toolbar;

    ToolbarExpandListener(ToolbarController toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * All set-up happens before the slide starts, so none of these hooks has work to do.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }
}
