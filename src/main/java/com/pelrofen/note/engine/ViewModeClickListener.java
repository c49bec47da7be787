package com.pelrofen.note.engine;

import android.view.View;

import com.pelrofen.note.engine.view.DrawState;

/**
 * @ClassName: com.pelrofen.note.engine.ViewModeClickListener.java
 * @Description: Listens to clicks to go to VIEW mode.
 */
class ViewModeClickListener implements View.OnClickListener {
	final NoteActivity activity;

	ViewModeClickListener(NoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Switches drawView into VIEW mode and leaves the rest of its settings as they are.
		activity.drawView.setEditMode(DrawState.VIEW);
	}
}
