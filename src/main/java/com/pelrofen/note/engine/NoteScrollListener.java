package com.pelrofen.note.engine;

import com.pelrofen.note.engine.view.RectChangeListener;

/**
 * @ClassName: com.pelrofen.note.engine.NoteScrollListener.java
 * @Description: Passes rect changes on to the draw view.
 */
class NoteScrollListener implements RectChangeListener {
	final NoteActivity activity;

	NoteScrollListener(NoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRectChanged(int left, int top, int right, int bottom) {
		// Only right and bottom are passed on, so the draw view is sized from the origin.
		activity.drawView.updateSize(right, bottom);
	}
}
