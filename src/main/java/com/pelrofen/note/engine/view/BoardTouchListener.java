/*
 * Ends any text input when a touch starts on the board. Every touch event is consumed because
 * onTouch always returns true.
 */
package com.pelrofen.note.engine.view;

import android.view.MotionEvent;
import android.view.View;

class BoardTouchListener implements View.OnTouchListener {
    BoardTouchListener(GLDrawBoard ctx) {
        this.that = ctx;
    }

    final GLDrawBoard that;

    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            that.finishTextInput();
        }
        return true;
    }
}
