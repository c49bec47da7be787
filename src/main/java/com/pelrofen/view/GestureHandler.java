package com.pelrofen.view;

import android.view.GestureDetector;

/**
 * The line preview's gestures: it takes the drags itself, so every gesture is left alone here.
 */
class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    final PadLinePreView view;

    GestureHandler(PadLinePreView view) {
        this.view = view;
    }
}
