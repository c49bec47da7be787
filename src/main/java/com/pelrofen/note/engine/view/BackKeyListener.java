/*
 * Consumes the back key on release while the text editor is visible, ending text input instead of
 * letting the back press go further.
 */
package com.pelrofen.note.engine.view;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {
    BackKeyListener(GLDrawBoard ctx) {
        this.that = ctx;
    }
    final GLDrawBoard that;

    @Override
    public boolean onKey(View arg0, int keyCode, KeyEvent event) {
        boolean result = false;
        // Only ACTION_UP is checked, so the matching ACTION_DOWN returns false.
        if (event.getAction() == KeyEvent.ACTION_UP
                && keyCode == KeyEvent.KEYCODE_BACK
                && that.textEditView.getVisibility() == View.VISIBLE) {
            that.finishTextInput();
            result = true;
        }
        return result;
    }
}
