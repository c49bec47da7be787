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
		final Page page = activity.document.getPage(0);
		page.open();
		// The view waits for its next draw while it reloads, so the reload runs off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				activity.drawView.loadDocument(page.getDrawList());
				activity.drawView.postInvalidate();
			}
		}, "ReloadPage").start();
	}
}
