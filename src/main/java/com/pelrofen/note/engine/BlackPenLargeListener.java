/*
 * Click handler that applies black settings through the draw view's getFitScale result and then
 * puts the view into edit mode.
 */
package com.pelrofen.note.engine;

import android.graphics.Color;
import android.view.View;

import com.pelrofen.note.engine.view.DrawState;

class BlackPenLargeListener implements View.OnClickListener {
    final NoteActivity activity;
    BlackPenLargeListener(NoteActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        // The configure call comes before the mode switch, so edit mode starts with these values.
        this.activity.drawView.getFitScale().configure(5, Color.BLACK, 15f, 255);
        this.activity.drawView.setEditMode(DrawState.EDIT);
    }
}
