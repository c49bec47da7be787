/*
 * Follows a popup's dismiss animation. The popup's dismissing flag is true while the animation
 * runs. When it ends, the flag is cleared first and then SlidingPopupWindow.dismissImmediately is
 * called on the popup.
 */
package com.pelrofen.view.util;

import android.view.animation.Animation;

class SlidingPopupAnimationListener implements Animation.AnimationListener {

    final SlidingPopupWindow popup;

    SlidingPopupAnimationListener(SlidingPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        popup.dismissing = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        popup.dismissing = false;
        SlidingPopupWindow.dismissImmediately(popup);
    }
    
}
