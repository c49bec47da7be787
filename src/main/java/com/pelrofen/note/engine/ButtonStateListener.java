package com.pelrofen.note.engine;

import com.pelrofen.note.engine.action.HistoryListener;

/**
 * @ClassName: com.pelrofen.note.engine.ButtonStateListener.java
 * @Description: Disables the Undo and Redo buttons when nothing is able to be
 *               undone or redone, respectively.
 */
class ButtonStateListener implements HistoryListener {
	final NoteActivity activity;

	ButtonStateListener(NoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged(boolean undoAction, boolean redoAction) {
		// Both buttons are looked up again on every history change; the activity must contain
		// these ids.
		activity.findViewById(ResourceIds.undo).setEnabled(undoAction);
		activity.findViewById(ResourceIds.redo).setEnabled(redoAction);
	}
}
