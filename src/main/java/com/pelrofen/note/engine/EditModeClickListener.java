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
		// prepareEdit runs before the state change so the view is ready when EDIT mode begins.
		activity.drawView.prepareEdit();
		activity.drawView.setDrawState(DrawState.EDIT);
	}
}
