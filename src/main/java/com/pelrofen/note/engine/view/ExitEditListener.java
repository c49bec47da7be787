/*
 * On close, swaps the selection overlay for the text editor. It shows the keyboard for the
 * editor's text field, hides the select view and makes the text editor visible.
 */
package com.pelrofen.note.engine.view;

import android.view.View;

import com.pelrofen.note.engine.NoteUtils;

class ExitEditListener implements CloseListener {
    ExitEditListener(GLDrawBoard ctx) {
        this.that = ctx;
    }

    final GLDrawBoard that;

    @Override
    public void close() {
        NoteUtils.showKeyboard(that.getContext(),
                that.textEditView.getEditText());
        that.selectView.setVisibility(View.GONE);
        that.textEditView.setVisibility(View.VISIBLE);
    }
}
