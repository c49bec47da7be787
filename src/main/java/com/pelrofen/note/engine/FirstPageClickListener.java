package com.pelrofen.note.engine;

import android.view.View;

import com.pelrofen.note.engine.document.Page;

/**
 * @ClassName: com.pelrofen.note.engine.FirstPageClickListener.java
 * @Description: Listener for "go to first page" clicks.
 */
class FirstPageClickListener implements View.OnClickListener {
	final NoteActivity activity;

	FirstPageClickListener(NoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Reloads the document before reading page 0, so any unsaved in-memory changes are
		// replaced.
		activity.loadDocument();
		Page page = activity.document.getPage(0);
		activity.drawView.setDrawList(page.getDrawList());
		activity.drawView.refresh();
	}
}
