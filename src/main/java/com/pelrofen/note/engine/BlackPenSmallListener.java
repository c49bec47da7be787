/*
 * Click handler that takes factory 0 from the page manager as a PenTool, gives it black settings
 * with 1 and 12f, and enters edit mode.
 */
package com.pelrofen.note.engine;

import android.graphics.Color;
import android.view.View;

import com.pelrofen.note.engine.element.PenTool;
import com.pelrofen.note.engine.view.DrawState;

class BlackPenSmallListener implements View.OnClickListener {
    final NoteActivity activity;

    BlackPenSmallListener(NoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // The cast assumes factory 0 is a PenTool; any other type throws ClassCastException here.
        PenTool penTool = (PenTool) activity.pageManager.getFactory(0);

        penTool.configure(1, Color.BLACK, 12f, 255);
        activity.drawView.getFitScale();
        activity.drawView.setEditMode(DrawState.EDIT);
    }
}
