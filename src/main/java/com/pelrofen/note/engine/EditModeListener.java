/*
 * Click handler that only switches the activity's draw view into edit mode and leaves every pen
 * setting as it is.
 */
package com.pelrofen.note.engine;

import android.view.View;

import com.pelrofen.note.engine.view.DrawState;

class EditModeListener implements View.OnClickListener {
    final NoteActivity activity;

    EditModeListener(NoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.drawView.setEditMode(DrawState.EDIT);
    }
}
