package com.pelrofen.note.engine;

import android.view.View;

import com.pelrofen.note.engine.view.DrawState;

/**
 * @ClassName: com.pelrofen.note.engine.EraseClickListener.java
 * @Description: Selects the eraser and switches to EDIT mode.
 */
class EraseClickListener implements View.OnClickListener {
	final NoteActivity activity;

	EraseClickListener(NoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The eraser is chosen before switching to EDIT, so the first stroke in EDIT mode erases.
		activity.drawView.switchToEraser();
		activity.drawView.setEditMode(DrawState.EDIT);
	}
}
