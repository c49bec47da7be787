/*
 * Hooks that a panel resize animation calls at its start, on each tick and at its end.
 */
package com.pelrofen.view.util;

interface LineWritingAnimationCallback {
    void onAnimationStart();
    void onAnimationProgress();
    void onAnimationEnd();
}
