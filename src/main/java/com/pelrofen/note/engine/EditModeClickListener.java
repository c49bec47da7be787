package com.pelrofen.note.engine;

import android.view.View;

import com.pelrofen.note.engine.view.DrawState;

/**
 * @ClassName: com.pelrofen.note.engine.EditModeClickListener.java
 * @Description: Listens to clicks to go to EDIT mode.
 */
class EditModeClickListener implements View.OnClickListener {
	final NoteActivity activity;

	EditModeClickListener(NoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The text tool is set up before the state change, so the view is ready when EDIT mode
		// begins.
		activity.drawView.initInkCanvas();
		activity.drawView.setEditMode(DrawState.EDIT);
	}
}
