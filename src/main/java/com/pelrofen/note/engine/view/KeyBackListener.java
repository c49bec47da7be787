/*
 * While the text editor is visible, releasing the back key commits the typed text instead of
 * letting back act normally.
 */
package com.pelrofen.note.engine.view;

import android.view.KeyEvent;
import android.view.View;

/**
 * 监听返回键，并处理键盘关闭事件(文本事件)
  @Description: Helper for handling back when text input is active
 */
class KeyBackListener implements View.OnKeyListener {

    final NewDrawViewGroup group;

    KeyBackListener(NewDrawViewGroup group) {
        this.group = group;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-up of back is handled, and only while the editor is shown; every other key
        // event, including the back key-down, returns false and gets normal handling.
        if (event.getAction() == KeyEvent.ACTION_UP
                && keyCode == KeyEvent.KEYCODE_BACK
                && group.textEditor.getVisibility() == View.VISIBLE) {
            group.commitText();
            return true;
        }
        return false;
    }
}
