package com.pelrofen.note.engine;

import android.view.View;

/**
 * @ClassName: com.pelrofen.note.engine.RedoClickListener.java
 * @Description: Responds to clicks on the Redo button.
 */
class RedoClickListener implements View.OnClickListener {
	final NoteActivity activity;

	RedoClickListener(NoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The redo runs through the same history as undo.
		activity.drawView.getHistoryManager().redo();
	}
}
