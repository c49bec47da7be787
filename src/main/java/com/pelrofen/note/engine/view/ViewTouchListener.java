package com.pelrofen.note.engine.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * @Description: Closes the text input on touch down and consumes all touches
 */
class ViewTouchListener implements View.OnTouchListener {

    final NewDrawViewGroup group;

    ViewTouchListener(NewDrawViewGroup group) {
        this.group = group;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only touch down closes text input, and every touch is consumed so none reach the views
        // below.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            group.commitText();
        }
        return true;
    }
}
