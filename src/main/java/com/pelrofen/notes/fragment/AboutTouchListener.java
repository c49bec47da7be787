package com.pelrofen.notes.fragment;

import android.content.ActivityNotFoundException;
import android.view.MotionEvent;
import android.view.View;

import com.pelrofen.note.engine.NoteUtils;

/** 
 * The on touch listener that forwards touch events to the touched view. 
 */
class AboutTouchListener implements View.OnTouchListener {
	
	/** The dialog fragment. */
	final AboutDialogFragment fragment;
	
	/** 
	 * The constructor. 
	 * @param dialogFragment The about dialog fragment.
	 */
	AboutTouchListener(final AboutDialogFragment dialogFragment) {
		fragment = dialogFragment;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		try {
			// Hands the event to the view's own handling; a link that no activity can open is
			// logged instead of crashing the dialog.
			view.onTouchEvent(event);
		} catch (final ActivityNotFoundException e) {
			NoteUtils.logError(e.getMessage());
		}
		// Always reports the touch as handled, so no other listener gets it.
		return true;
	}

}
