package com.pelrofen.note.engine;

import android.view.View;

/**
 * @ClassName: com.pelrofen.note.engine.NoteClickListener.java
 * @Description: Saves the document on click.
 */
class NoteClickListener implements View.OnClickListener {
	final NoteActivity activity;

	NoteClickListener(NoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Saves the whole document on every click of the view.
		activity.saveDocument();
	}
}
