/*
 * Starts the view's fadeOutAnimation whenever the animation it listens to ends, so the indicator
 * hides again with no further call.
 */
package com.pelrofen.note.engine.view;

import android.view.animation.Animation;

/**
 * Fades the line indicator out once it has faded in.
 */
class FadeOutListener implements Animation.AnimationListener {
    final LineIndicatorView view;

    FadeOutListener(LineIndicatorView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Start and repeat are ignored; only the end starts the fade-out.
        view.startAnimation(view.fadeOutAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
