package com.pelrofen.notes.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * The S Pen hovering over the page: the page has nothing to show for it, so the hover goes on
 * to the views.
 */
class SPenHoverListener implements com.samsung.spensdk.applistener.SPenHoverListener {
    final EditNoteFragment fragment;

    SPenHoverListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onHover(View view, MotionEvent event) {
        // False leaves the hover unconsumed, so it goes on to the view's own handling.
        return false;
    }
}
