/*
 * When closed, text editing comes back: the keyboard opens for the editor's field, the toolbar
 * button is hidden and the text editor is shown again.
 */
package com.pelrofen.note.engine.view;

import android.view.View;
import com.pelrofen.note.engine.NoteUtils;

/**
 * Complete text edit callback
 */
class TextEditDoneHandler implements CloseListener {

    final NewDrawViewGroup group;

    TextEditDoneHandler(NewDrawViewGroup group) {
        this.group = group;
    }

    @Override
    public void close() {
        NoteUtils.showKeyboard(group.getContext(),
                group.textEditor.getEditText());
        group.toolbarButton.setVisibility(View.GONE);
        group.textEditor.setVisibility(View.VISIBLE);

    }
}
