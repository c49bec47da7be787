/*
 * Starts a new text entry where the user touched. It logs the click for analytics, resets the zoom
 * and the text editor, places the editor at the touch point and opens the soft keyboard for its
 * input field. In fit-scale mode the touch y is first replaced by the result of getPageIndex.
 */
package com.pelrofen.note.engine.view;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.element.DrawElement;

/**
 * @Description: Starts text input after new element touched
 */
class AddTextHandler implements ElementTouchListener {

	final NewDrawViewGroup group;

	AddTextHandler(NewDrawViewGroup group) {
		this.group = group;
	}

	@Override
	public void onElementTouch(MotionEvent event, DrawElement textElement) {
		AnalyticsHelper.trackEvent(group.getContext(),"EditNoteFragment",
			"Click Action",
			"EditNoteFragment Click Add Text", 0);
		ActionCodeRecorder.record(3218);
		group.moveableView.resetZoom();
		group.textEditor.reset();

		float x = event.getX();
		float y = event.getY();
		if (group.moveableView.getFitScale()) {
			// In line writing the cursor snaps to the nearest line position.
			y = group.moveableView.getPageIndex(y);
		}
		// The editor rectangle starts at the touch point, is minWidth wide and 10 pixels tall; a
		// touch at (100, 200) with minWidth 50 gives (100, 200, 150, 210).
		RectF cursorRectF = new RectF(x, y, x
			+ group.textEditor.minWidth, y
			+ 10.0F);
		group.textEditor.setRect(cursorRectF);
		group.textEditor.setVisibility(View.VISIBLE);
		NoteUtils.showKeyboard(group.getContext(), group.textEditor.getEditText());
	}
}
