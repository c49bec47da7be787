/*
 * Click handler that takes factory 0 from the page manager as a PenTool, gives it red settings
 * with 3 and 15f, and enters edit mode.
 */
package com.pelrofen.note.engine;

import android.graphics.Color;
import android.view.View;

import com.pelrofen.note.engine.element.PenTool;
import com.pelrofen.note.engine.view.DrawState;

class RedPenListener implements View.OnClickListener {

    final NoteActivity activity;

    RedPenListener(NoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // The cast assumes factory 0 is a PenTool; any other type throws ClassCastException here.
        PenTool penTool = (PenTool) activity.pageManager.getFactory(0);

        penTool.configure(3, Color.RED, 15f, 255);
        activity.drawView.getFitScale();
        activity.drawView.setEditMode(DrawState.EDIT);
    }
}
