package com.pelrofen.note.engine;

import android.view.View;

/**
 * @ClassName: com.pelrofen.note.engine.UndoClickListener.java
 * @Description: Responds to clicks on the Undo button.
 */
class UndoClickListener implements View.OnClickListener {
	final NoteActivity activity;

	UndoClickListener(NoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The undo runs through the drawView's history, so ButtonStateListener can update the
		// buttons.
		activity.drawView.getHistoryManager().undo();
	}
}
